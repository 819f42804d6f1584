/*
 * Pages through the salesman's orders. onViewCreated reads the salesman id from the session,
 * builds the adapter and a new queue, and requests from index 0. The adapter's onBottomReached
 * callback then requests the next range while the last page was full and no request is in flight.
 * Each successful page is parsed with orderFromJson and appended. onDestroyView cancels queued
 * requests by TAG and stops the queue, and the next view builds a new one.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.MyDashboardSMRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salesman's orders, newest first, DEFAULT_GRID_COUNT a page. The adapter asks for the next
 * page when its last row is bound, and a tap opens ViewOrderSMFragment over this page.
 */
public class DashboardSMFragment extends Fragment implements LoadMoreListener {
    private static final Object TAG = new Object();

    private OnListFragmentInteractionListener mListener;
    private MyDashboardSMRecyclerViewAdapter adapter;
    private RequestQueue requestQueue;
    private ProgressDialog pd;
    private String salesmanId;
    /** Cleared once a page comes back short: there is nothing more to ask for. */
    private boolean hasMore = true;
    /**
     * Set by loadOrders and cleared by every outcome. It stops onBottomReached from starting a
     * second request for the same range.
     */
    private boolean isLoading = false;

    public DashboardSMFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_salesman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager session = new SessionManager(getActivity());
        session.checkLogin();
        salesmanId = session.getUserDetails().get(SessionManager.KEY_ID);
        // A new queue for each view, on the application context, stopped again in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyDashboardSMRecyclerViewAdapter(getActivity(), new ArrayList<Order>(), mListener);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Reset so that a rebuilt view can page again even after an earlier short page ended
        // paging.
        hasMore = true;
        loadOrders(0);
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(TAG);
        requestQueue.stop();
        // Cleared here because Volley does not deliver callbacks for cancelled requests, so
        // nothing else would clear it.
        isLoading = false;
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onBottomReached(int position) {
        // position is the index of the bound last row, so the next request starts right after it:
        // row 19 asks from 20.
        if (hasMore && !isLoading) {
            loadOrders(position + 1);
        }
    }

    /** Asks for the orders from index start (inclusive) to start + DEFAULT_GRID_COUNT and appends them. */
    private void loadOrders(int start) {
        isLoading = true;
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.SALESMAN_ID, salesmanId);
            params.put(Constants.START_POSITION, start);
            // The range runs from start to start + DEFAULT_GRID_COUNT, which is one page.
            params.put(Constants.END_POSITION, start + Constants.DEFAULT_GRID_COUNT);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.DASHBOARD_PAGINATION_SM_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            isLoading = false;
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    JSONArray array = response.getJSONArray(Constants.RES_LIST);
                                    List<Order> orders = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        orders.add(orderFromJson(array.getJSONObject(i)));
                                    }
                                    // A page shorter than DEFAULT_GRID_COUNT, including an empty
                                    // one, ends paging. A full page keeps it on, so when the total
                                    // is an exact multiple of the page size, one extra request
                                    // comes back empty and ends it.
                                    hasMore = array.length() == Constants.DEFAULT_GRID_COUNT;
                                    adapter.addAll(orders);
                                } else {
                                    // An unsuccessful response only shows a toast. hasMore keeps
                                    // its value, so a later bottom reach may ask for the same
                                    // range again.
                                    Toast.makeText(getActivity(), "Orders not loaded. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Orders not loaded. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error clears the flag without showing any message.
                    pd.dismiss();
                    isLoading = false;
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            // Reached only if building the parameters fails; no request is queued.
            pd.dismiss();
            isLoading = false;
        }
    }

    /** An order record of the order lists, or the "OMain" header of the order details. */
    static Order orderFromJson(JSONObject obj) {
        Order order = new Order();
        order.setOrderNo(obj.optString(Constants.ORDER_NO));
        order.setOrderType(obj.optString(Constants.ORDER_TYPE));
        order.setOrderDate(obj.optString(Constants.ORDER_DATE));
        order.setStatus(obj.optString(Constants.STATUS));
        order.setAmount(obj.optString(Constants.AMOUNT));
        order.setRetailerName(obj.optString(Constants.RETAILER_NAME));
        order.setStockistName(obj.optString(Constants.STOCKIST_NAME));
        order.setInvoiceFlag(obj.optString(Constants.INVOICE_FLAG));
        order.setIsRemarks(obj.optInt(Constants.IS_REMARK));
        return order;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
