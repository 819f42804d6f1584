/*
 * Shows a paged list of customer orders fetched by POST. A retailer session queries the retailer
 * URL with its id under RETAIL_ID, and any other session queries the customer URL with
 * CUSTOMER_ID. onViewCreated reads the session, resets the list and requests the first page. Each
 * response appends rows through the adapter, and binding the last row requests the next page while
 * fewer rows than the server's COUNT are held and no request is in flight. loading and totalCount
 * are the state that loadOrders and the adapter share, and a tap on a row replaces the content
 * container with the matching order view.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer orders, a page at a time: a retailer sees the orders sent to his shop, a customer his
 * own. A tap opens the order (CustomerViewOrderRTFragment or CustomerViewOrderCTFragment) on the
 * back stack. The host activity must implement OnListFragmentInteractionListener.
 */
public class CustomerOrderFragment extends Fragment {

    /**
     * One tag for every request of this fragment, so onDetach can cancel all of them with a single
     * call.
     */
    private static final Object TAG = new Object();
    private OnListFragmentInteractionListener mListener;
    SessionManager session;
    ProgressDialog pd;
    RequestQueue requestQueue;
    View emptyView;
    TextView emptyViewText;
    /**
     * The adapter reads this list and grows it only through OrderAdapter.addAll; onViewCreated is
     * the only place that empties it.
     */
    private final List<Order> orderList = new ArrayList<>();
    private OrderAdapter adapter;
    private boolean isRetailer;
    private String userId;
    /**
     * Row total reported by the server. It stays 0 until a page succeeds, so no further page is
     * requested before then.
     */
    private int totalCount = 0;
    /**
     * True from the start of a request until its response, its error or a failure to build it. It
     * keeps repeated binds of the last row from requesting the same page twice.
     */
    private boolean loading = false;

    public CustomerOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getActivity());
        session.checkLogin();
        HashMap<String, String> userData = session.getUserDetails();
        // Any user type other than RETAILER counts as a customer, which selects the id key, the
        // URL and the row title.
        isRetailer = Constants.RETAILER.equals(userData.get("userType"));
        userId = userData.get("Id");

        emptyView = view.findViewById(R.id.emptyDataLayout);
        emptyViewText = (TextView) view.findViewById(R.id.emptyDataText);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.customerOrderList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Coming back from an order rebuilds the view on the same instance: start from page one.
        orderList.clear();
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        // The queue is kept across view rebuilds on this instance, so only the first onViewCreated
        // creates one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        loadOrders(0);
    }

    /** Loads the page of orders that starts at the given position and appends it. */
    private void loadOrders(int startPosition) {
        loading = true;
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            // The same user id is sent under a different key for each role, matching the URL
            // chosen below.
            params.put(isRetailer ? Constants.RETAIL_ID : Constants.CUSTOMER_ID, userId);
            params.put(Constants.START_POSITION, startPosition);
            // The end is one page past the start. A request starting at the current size s covers
            // s to s + DEFAULT_GRID_COUNT.
            params.put(Constants.END_POSITION, startPosition + Constants.DEFAULT_GRID_COUNT);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            String url = isRetailer ? Constants.CUSTOMER_ORDER_PAGINATION_RET_URL : Constants.CUSTOMER_ORDER_PAGINATION_CUST_URL;

            AppJsonObjectRequest req = new AppJsonObjectRequest(getContext(), Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Both the response and the error path dismiss the dialog and clear
                            // loading first, so a later bind can request the next page.
                            pd.dismiss();
                            loading = false;
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    // COUNT is taken only on success, and optInt gives 0 when it
                                    // is absent, which stops further paging.
                                    totalCount = response.optInt(Constants.COUNT);
                                    adapter.addAll(readOrders(response.getJSONArray(Constants.RES_LIST)));
                                }
                                // The empty message appears only when nothing has been loaded at
                                // all. After a failed later page, the rows already shown stay and
                                // the message stays hidden.
                                processScreen(!orderList.isEmpty(), "No Data Available...");
                            } catch (JSONException e) {
                                processScreen(!orderList.isEmpty(), "Error in Loading data...");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    loading = false;
                    processScreen(!orderList.isEmpty(), "Network Error Occurred...");
                }
            });
            req.setTag(TAG);
            // 20 second timeout, up to 3 retries, with Volley's default backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);
        } catch (JSONException e) {
            // Reached only if building the parameters fails. This path shows the message even when
            // rows are already listed.
            pd.dismiss();
            loading = false;
            processScreen(false, "System Error Occurred...");
        }
    }

    /**
     * ORDER_NO is read with getString, so a record without it throws, and the whole page is
     * dropped before addAll. The other fields fall back to empty strings.
     */
    private List<Order> readOrders(JSONArray oList) throws JSONException {
        List<Order> list = new ArrayList<>();
        for (int i = 0; i < oList.length(); i++) {
            JSONObject obj = oList.getJSONObject(i);
            Order order = new Order();
            order.setOrderNo(obj.getString(Constants.ORDER_NO));
            order.setOrderType(obj.optString(Constants.ORDER_TYPE));
            order.setOrderDate(obj.optString(Constants.ORDER_DATE));
            order.setRetailerName(obj.optString(Constants.RETAILER_NAME));
            order.setCustomerName(obj.optString("customerName"));
            order.setStatus(obj.optString(Constants.STATUS));
            list.add(order);
        }
        return list;
    }

    /**
     * true hides the empty layout; false shows it with the given message. The list itself is never
     * hidden.
     */
    private void processScreen(boolean flag, String emptyMsg) {
        if (flag) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(emptyMsg);
        }
    }

    /** Opens one order over this list, tagged and back-stacked by its class name. */
    private void openOrder(Order order) {
        // The view fragment is chosen by role and receives only the order number, under the key
        // "orderNo".
        Fragment fragment = isRetailer ? new CustomerViewOrderRTFragment() : new CustomerViewOrderCTFragment();
        Bundle args = new Bundle();
        args.putString("orderNo", order.getOrderNo());
        fragment.setArguments(args);
        String fragmentTag = fragment.getClass().getName();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Because the list is replaced and the transaction goes on the back stack, pressing back
        // rebuilds this view, and onViewCreated reloads from the first page.
        transaction.replace(R.id.fragmentContent, fragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancelling the dialog and the queued requests keeps their callbacks from reaching this
        // fragment's views after detach.
        if (pd != null)
            pd.cancel();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }

    /** Order rows; binding the last row loads the next page while the server has more. */
    class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

        void addAll(List<Order> list) {
            orderList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_customer_order_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The next page starts at the current size. With 20 of 45 rows held, binding row 19
            // requests from 20. With totalCount 0, or with every row already held, nothing is
            // requested.
            if (position == orderList.size() - 1 && orderList.size() < totalCount && !loading) {
                loadOrders(orderList.size());
            }
            final Order order = orderList.get(position);
            // Retailers see the customer's name and customers see the retailer's name.
            holder.title.setText(isRetailer ? order.getCustomerName() : order.getRetailerName());
            // Rows read as type, a dash, the number, two spaces and then the date.
            holder.orderNo.setText(order.getOrderType() + "-" + order.getOrderNo() + "  " + order.getOrderDate());
            holder.status.setText(order.getStatus());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrder(order);
                }
            });
        }

        @Override
        public int getItemCount() {
            return orderList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title, orderNo, status;

            ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                orderNo = (TextView) view.findViewById(R.id.orderNo);
                status = (TextView) view.findViewById(R.id.orderStatus);
            }
        }
    }
}
