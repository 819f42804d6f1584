/*
 * Runs a salesman's stock search against the back end and shows the hits in a full-screen popup.
 * The public method posts the salesman id and term, then turns each record of the reply's oList
 * into a two-entry map holding the name and a joined detail line. Every reply or network error
 * ends in showProductSearchPopup, with an empty-list message chosen by how the call went. A
 * progress dialog spans the request, and one static Volley queue is shared by every instance and
 * created on first use.
 */
package com.ixlaren.marginfreemedicines.custom;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Salesman helpers: the toolbar's stock search of his stockist, shown in a popup.
 */
public class SalesmanCommonFunction {
    /**
     * Map key for the detail line; SimpleAdapter binds it to the row's subtitle view, next to
     * PROD_NAME for the title.
     */
    private static final String DETAIL = "detail";
    /** One queue for every search, on the application context. */
    private static RequestQueue requestQueue;

    /**
     * Searches the stock of the salesman's stockist for term and lists name, company, PTR and
     * quantity on hand in a full-screen popup; a message replaces the list when nothing matches.
     */
    public void loadSalesManProductSearch(final FragmentActivity activity, Context context, Object TAG, OnListFragmentInteractionListener listener, final String term, String salesmanId) {
        // The dialog is dismissed on every path: success, parse failure, network error, and a
        // failure while building the request body.
        final ProgressDialog pd = ProgressDialog.show(activity, null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.SALESMAN_ID, salesmanId);
            params.put(Constants.TERM, term);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            JsonObjectRequest request = new AppJsonObjectRequest(context, Request.Method.POST, Constants.SEARCH_PRODUCT_BY_STOCKIST_FROM_SALESMAN, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            // Filled inside the try, so after a parse error it still holds the
                            // records read before the bad one, and the popup shows those rows.
                            List<Map<String, String>> items = new ArrayList<>();
                            try {
                                // A reply with success false leaves items empty, which shows "No
                                // Data Available...". A missing success key throws instead and
                                // shows the loading-error message.
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    JSONArray oList = response.getJSONArray("oList");
                                    for (int i = 0; i < oList.length(); i++) {
                                        JSONObject rec = oList.getJSONObject(i);
                                        Map<String, String> item = new HashMap<>();
                                        item.put(Constants.PROD_NAME, rec.getString(Constants.PROD_NAME));
                                        // For example, company "X", PTR "12.50" and QOH "40" give
                                        // "X  |  PTR: 12.50  |  QOH: 40".
                                        item.put(DETAIL, rec.getString(Constants.COMPANY) + "  |  PTR: " + rec.getString(Constants.PTR)
                                                + "  |  QOH: " + rec.getString(Constants.QOH));
                                        items.add(item);
                                    }
                                }
                                showProductSearchPopup(activity, term, items, "No Data Available...");
                            } catch (JSONException e) {
                                showProductSearchPopup(activity, term, items, "Error in Loading data...");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    showProductSearchPopup(activity, term, new ArrayList<Map<String, String>>(), "Network Error Occurred...");
                }
            });
            request.setTag(TAG);
            // The first timeout is 20 s with 3 retries. With Volley's default backoff multiplier
            // of 1, the timeout doubles on each retry, giving up to four attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Built lazily on the application context, so the static queue does not keep an
            // activity alive.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(request);
        } catch (JSONException e) {
            // The body could not be built, so nothing is sent and no popup appears.
            pd.dismiss();
        }
    }

    private void showProductSearchPopup(FragmentActivity activity, String term, List<Map<String, String>> items, String emptyMessage) {
        // The reply may arrive after the activity has started finishing; a popup then has no
        // usable window, so the result is dropped.
        if (activity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.salesman_product_search_popup, null);
        final PopupWindow pw = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);

        ((TextView) layout.findViewById(R.id.productSearchTitle)).setText(activity.getString(R.string.stock_search_title, term));
        ListView list = (ListView) layout.findViewById(R.id.productSearchList);
        list.setAdapter(new SimpleAdapter(activity, items, R.layout.stocklist_dropdown_list_item,
                new String[]{Constants.PROD_NAME, DETAIL}, new int[]{R.id.stockTitle, R.id.stockSubTitle}));
        // The empty-text view is made visible only when there are no rows; otherwise it keeps
        // whatever visibility the layout gives it.
        if (items.isEmpty()) {
            TextView emptyText = (TextView) layout.findViewById(R.id.emptyText);
            emptyText.setText(emptyMessage);
            emptyText.setVisibility(View.VISIBLE);
        }

        layout.findViewById(R.id.productSearchPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        // Anchored to the activity's content root rather than a caller's view, so the popup works
        // from any screen hosted by the activity.
        pw.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }
}
