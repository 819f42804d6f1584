/*
 * Fetches pharmacies with one POST and lists them. onViewCreated runs the login check, builds the
 * list and an empty adapter, reads the arguments into three search fields, and hands them to
 * loadPharmacies. The response is parsed by readPharmacies into Search rows for the adapter, and
 * processScreen shows or hides the empty-state layout. The progress dialog and the request queue
 * are shared by the load and by onDetach, which cancels both.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.MyDashboardRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pharmacies for a customer: at the picked location (args searchLocationFlag true, exactLocation,
 * district), everywhere (searchLocationFlag false), or the one whose QR code was scanned (args
 * isFromQRScreen, qrCodeData). The list has no tap action.
 */
public class SupplierSearchCTFragment extends Fragment {

    /**
     * One identity object tags every request this fragment queues, so onDetach can cancel exactly
     * those with cancelAll.
     */
    private static final Object TAG = new Object();
    /**
     * Null until loadPharmacies first runs; every result path dismisses it, and onDetach cancels
     * it if it is still up.
     */
    ProgressDialog pd;
    /**
     * Kept across view recreation; onViewCreated creates it only while it is still null.
     */
    RequestQueue requestQueue;
    View emptyView;
    TextView emptyViewText;
    /**
     * Rebuilt empty on each onViewCreated, so rows from an earlier view never carry over.
     */
    MyDashboardRTRecyclerViewAdapter adapter;

    public SupplierSearchCTFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_supplier_search_customer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login check runs on every view creation, before the list is set up or any request is
        // sent.
        new SessionManager(getActivity()).checkLogin();

        emptyView = view.findViewById(R.id.emptyDataLayout);
        emptyViewText = (TextView) view.findViewById(R.id.emptyDataText);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.supplierList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyDashboardRTRecyclerViewAdapter(getActivity(), new ArrayList<Search>(), null);
        // The search is not paged, but the adapter calls this listener when the last row binds.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onBottomReached(int position) {
            }
        });
        recyclerView.setAdapter(adapter);

        // Empty strings are the defaults sent for unused fields: a QR scan sends only the retailer
        // id, and a search without the location flag sends all three empty.
        String exactLocation = "";
        String district = "";
        String retailerId = "";
        // A missing Bundle is treated as empty, so both flag checks below read false and the
        // all-empty search is sent.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The QR flag is checked first, so if both flags are set the location arguments are
        // ignored.
        if (args.getBoolean(Constants.IS_FROM_QR_SCREEN, false)) {
            // The scanned id is read as an int and sent as text; an absent key yields 0, sent as
            // "0".
            retailerId = String.valueOf(args.getInt(Constants.QRCODE_DATA, 0));
        } else if (args.getBoolean(Constants.IS_LOCATION_SEARCH, false)) {
            exactLocation = args.getString(Constants.EXACT_LOCATION, "");
            district = args.getString(Constants.DISTRICT, "");
        }
        // The queue is made only when none exists yet.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        loadPharmacies(exactLocation, district, retailerId);
    }

    private void loadPharmacies(String exactLocation, String district, String retailerId) {
        // The dialog opens before the try, so the success, error and parameter-failure paths below
        // each dismiss it.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            // The body always carries all four keys, with empty strings for those that do not
            // apply.
            JSONObject params = new JSONObject();
            params.put(Constants.EXACT_LOCATION, exactLocation);
            params.put(Constants.DISTRICT, district);
            params.put(Constants.RETAIL_ID, retailerId);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            AppJsonObjectRequest req = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.LOCATION_SEARCH_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            try {
                                // When success is false nothing is added, and the empty-list check
                                // below decides the message.
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    adapter.addAll(readPharmacies(response.getJSONArray(Constants.RES_LIST)));
                                }
                                // Visibility follows the adapter's contents, not the response: a
                                // successful reply with an empty list leaves the adapter empty and
                                // shows "No Data Available...".
                                processScreen(!adapter.isListEmpty(), "No Data Available...");
                            } catch (JSONException e) {
                                // A missing or non-boolean success key, or any field
                                // readPharmacies fails on, lands here; readPharmacies throws
                                // before addAll, so no partial rows are added.
                                processScreen(false, "Error in Loading data...");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    processScreen(false, "Network Error Occurred...");
                }
            });
            req.setTag(TAG);
            // 20 s timeout and up to 3 retries; Volley adds timeout times multiplier on each
            // retry, so with the default multiplier of 1 the waits are 20, 40, 80 and 160 s.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);
        } catch (JSONException e) {
            pd.dismiss();
            processScreen(false, "System Error Occurred...");
        }
    }

    /**
     * Converts each array entry, in order, into a Search. Id, name and location use getString, so
     * one missing key throws and fails the whole list. The image uses optString and becomes empty
     * when absent. An empty array yields an empty list, and retailerId is never set.
     */
    private List<Search> readPharmacies(JSONArray oList) throws JSONException {
        List<Search> list = new ArrayList<>();
        for (int i = 0; i < oList.length(); i++) {
            JSONObject obj = oList.getJSONObject(i);
            Search search = new Search();
            search.setStockistId(obj.getString(Constants.STOCKIST_ID));
            search.setStockistName(obj.getString(Constants.STOCKIST_NAME));
            search.setLocation(obj.getString(Constants.STOCKIST_LOCATION));
            search.setImage(obj.optString(Constants.IMAGE));
            list.add(search);
        }
        return list;
    }

    /**
     * True hides the empty-state layout. False shows it with the message. The text is only written
     * when the layout is shown, so a hidden layout keeps its last message.
     */
    private void processScreen(boolean flag, String emptyMsg) {
        if (flag) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(emptyMsg);
        }
    }

    /**
     * Cancels the dialog and the tagged pending requests, so Volley delivers no callback to a
     * detached fragment, then stops the queue.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (pd != null)
            pd.cancel();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }
}
