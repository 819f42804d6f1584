/*
 * Loads one order's details with one POST and shows them. onViewCreated makes a new queue and
 * adapter, then loadOrder sends the order number. DashboardSMFragment.orderFromJson parses the
 * response's header object, and showHeader writes it to four TextViews. Each line entry becomes an
 * Order added to the adapter. The adapter calls back into this fragment through
 * OnListFragmentInteractionListener, and only the Order overload acts. onDestroyView cancels the
 * tagged requests, stops the queue and dismisses the dialog.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.ixlaren.marginfreemedicines.adapter.ViewOrderRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order (arg orderNo): its header and its lines through ViewOrderRecyclerViewAdapter. A tap on
 * a line with remarks shows them.
 */
public class ViewOrderSMFragment extends Fragment implements OnListFragmentInteractionListener {
    /**
     * Tags every request from this fragment so onDestroyView can cancel them with cancelAll.
     */
    private static final Object TAG = new Object();

    /**
     * A new queue is created on each onViewCreated and stopped in onDestroyView, so its life
     * matches one view.
     */
    private RequestQueue requestQueue;
    /**
     * Null until loadOrder runs; onDestroyView dismisses it only when set.
     */
    private ProgressDialog pd;
    private ViewOrderRecyclerViewAdapter adapter;

    public ViewOrderSMFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_order_salesman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue is built on the application context, so it does not hold the activity; it is
        // stopped again in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this as the listener routes row taps to the onListFragmentInteraction overloads
        // below.
        adapter = new ViewOrderRecyclerViewAdapter(new ArrayList<Order>(), this);
        recyclerView.setAdapter(adapter);
        // The arguments must be present and hold the order number; a missing Bundle throws here.
        loadOrder(getArguments().getString(Constants.ORDER_NO));
    }

    @Override
    public void onDestroyView() {
        // Pending tagged requests are cancelled before the queue stops, so no response reaches a
        // destroyed view; the dialog is closed afterwards.
        requestQueue.cancelAll(TAG);
        requestQueue.stop();
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroyView();
    }

    private void loadOrder(String orderNo) {
        // The dialog opens before the try, so both callbacks and the parameter-failure catch each
        // dismiss it.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.ORDER_NO, orderNo);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.ORDER_DET_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so a parse failure still clears it.
                            pd.dismiss();
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    // The header is parsed first; if that throws a JSONException,
                                    // no lines are added and the catch shows the toast.
                                    showHeader(DashboardSMFragment.orderFromJson(response.getJSONObject(Constants.O_MAIN)));
                                    JSONArray array = response.getJSONArray(Constants.RES_LIST);
                                    List<Order> lines = new ArrayList<>();
                                    // Line fields use optString, so a missing key becomes an empty
                                    // string; only fetching the array or an element can throw.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        Order line = new Order();
                                        line.setProdName(obj.optString("prodName"));
                                        line.setQty(obj.optString("qty"));
                                        line.setAmount(obj.optString(Constants.AMOUNT));
                                        line.setPtr(obj.optString(Constants.PTR));
                                        line.setOffers(obj.optString(Constants.OFFERS));
                                        line.setCustRemarks(obj.optString(Constants.CUS_REMARKS));
                                        line.setStockistRemarks(obj.optString(Constants.STOCKIST_REMARKS));
                                        lines.add(line);
                                    }
                                    // Appended to a fresh adapter, which is created empty with
                                    // each view.
                                    adapter.addAll(lines);
                                } else {
                                    Toast.makeText(getActivity(), "Order details not loaded. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Order details not loaded. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog is closed: no message is shown, and the
                    // header and list stay blank.
                    pd.dismiss();
                }
            });
            request.setTag(TAG);
            // 20 s timeout and 3 retries; with Volley's default multiplier of 1, each retry's
            // timeout doubles, giving 20, 40, 80 and 160 s.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            // Reached only if building the parameters fails; nothing was sent.
            pd.dismiss();
        }
    }

    /**
     * Fills the header from the parsed order: type and number joined by "-", retailer and stockist
     * joined by " - ", and date and status separated by two spaces. The amount is passed through
     * Constants.roundStrAmount and printed in plain notation after the rupee sign. It reads the
     * fragment's current view, so it relies on the view still existing when the response arrives.
     */
    private void showHeader(Order order) {
        View view = getView();
        ((TextView) view.findViewById(R.id.viewOrderNo)).setText(order.getOrderType() + "-" + order.getOrderNo());
        ((TextView) view.findViewById(R.id.viewOrderName)).setText(order.getRetailerName() + " - " + order.getStockistName());
        ((TextView) view.findViewById(R.id.viewOrderDate)).setText(order.getOrderDate() + "  " + order.getStatus());
        ((TextView) view.findViewById(R.id.viewOrderAmount)).setText("Total Amount:" + Constants.RUPEE
                + Constants.roundStrAmount(order.getAmount()).toPlainString());
    }

    /** A line with remarks was tapped: show the customer's and the stockist's remarks. */
    @Override
    public void onListFragmentInteraction(Order item) {
        // The product name is the title, and both remarks are shown on two lines; either shows
        // empty when the line lacked that key, because the lines were read with optString. The OK
        // button has no listener and only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(item.getProdName())
                .setMessage("Remarks: " + item.getCustRemarks() + "\nStockist Remarks: " + item.getStockistRemarks())
                .setPositiveButton("OK", null).show();
    }

    /**
     * These overloads take no action in this fragment.
     */
    @Override
    public void onListFragmentInteraction(String item) {
    }

    @Override
    public void onListFragmentInteraction(Product item) {
    }

    @Override
    public void onListFragmentInteraction(Stockist item) {
    }

    @Override
    public void onListFragmentInteraction(Search item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {
    }
}
