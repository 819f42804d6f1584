/*
 * Supplies stockist suggestions to an autocomplete view by asking a server for matches each time
 * the filter runs. The Filter's performFiltering runs on the Filter's worker thread and calls
 * getStockListFromServer. That method posts the session's retailer id with the typed term, waits
 * on a RequestFuture for up to 30 seconds, and maps the "oList" array into Stockist objects.
 * publishResults then swaps in the new list and notifies the view, and getView shows each
 * stockist's name and address.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Stockist;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;

    /**
     * Created on the first lookup and then reused by every later filter pass of this adapter.
     */
    RequestQueue requestQueue;
    private FragmentActivity mActivity;
    /**
     * Starts empty, so getCount is 0 before the first search; publishResults replaces it with a
     * new list rather than adding to it.
     */
    private List<Stockist> resultList = new ArrayList<>();

    public StockAutoCompleteAdapter(FragmentActivity act) {

        mActivity = act;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Stockist getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable from one result set to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; the subtitle is built by string
        // concatenation, so a null address shows as the text "null".
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stocklist_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.stockTitle)).setText(getItem(position).getStockistName());
        ((TextView) convertView.findViewById(R.id.stockSubTitle)).setText("" + getItem(position).getsAddress());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; because performFiltering runs off the main
        // thread, the blocking network wait inside it does not stall the UI.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Stockist> stocklist = null;
                // A null constraint skips the lookup and returns results with count 0, which
                // publishResults treats as no match.
                if (constraint != null) {
                    try {
                        stocklist = getStockListFromServer(mActivity, constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = stocklist;
                        filterResults.count = stocklist.size();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the view is only invalidated, and resultList keeps its
                // previous contents.
                if (results != null && results.count > 0) {
                    resultList = (List<Stockist>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }

    /**
     * Blocks the calling thread until the reply arrives or 30 seconds pass. Volley delivers
     * replies on the main thread, so this is only called from the filter's worker thread. It
     * returns null after an interruption, a request failure or a timeout.
     */
    private List<Stockist> getStockListFromServer(FragmentActivity activity, String term) throws JSONException {
        SessionManager session = new SessionManager(activity);
        HashMap<String, String> userDetails = session.getUserDetails();

        JSONObject jsonParams = new JSONObject();
        // The retailer id is the "Id" entry of the stored user details, read fresh on each lookup.
        jsonParams.put("retailerId", userDetails.get("Id"));

        jsonParams.put("term", term);

        // One queue for all the keystrokes: each queue keeps its own dispatcher threads running.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // The future serves as both success and error listener, so get() either returns the JSON
        // body or throws ExecutionException wrapping the VolleyError.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest jsonObjReq = new AppJsonObjectRequest(activity.getApplicationContext(), Request.Method.POST,
                "https://pharmacy.example/RetailerHome/GetStockistByTerm", jsonParams, future, future);
        requestQueue.add(jsonObjReq);

        try {
            // Each attempt gets a 20 second timeout and up to 3 retries; the future wait below
            // still stops everything at 30 seconds.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            JSONObject response = future.get(30, TimeUnit.SECONDS);
            JSONArray stockistArray = (JSONArray) response.get("oList");

            List<Stockist> list = new ArrayList<>();

            for (int i = 0; i < stockistArray.length(); i++) {
                JSONObject obj = stockistArray.getJSONObject(i);

                Stockist stockist = new Stockist();

                // Each item is parsed in its own try, so a missing key or a non-numeric id drops
                // only that stockist and logs it. For example, if the second item lacks
                // "owneremail", the list keeps the first and third items.
                try {
                    stockist.setStockistId(Integer.parseInt(obj.getString("getstockistId")));
                    stockist.setStockistName(obj.getString("stockistName"));
                    stockist.setsAddress(obj.getString("saddress"));
                    stockist.setsAddress1(obj.getString("saddress1"));
                    stockist.setsAddress2(obj.getString("saddress2"));

                    stockist.setOwner(obj.getString("owner"));
                    stockist.setOwnerAddress(obj.getString("ownerAddress"));
                    stockist.setOwnerAddress1(obj.getString("ownerAddress1"));
                    stockist.setOwnerAddress2(obj.getString("ownerAddress2"));
                    stockist.setOwnerContact(obj.getString("ownerContact"));
                    stockist.setOwnerEmail(obj.getString("owneremail"));

                    stockist.setDisclaimerText(obj.getString("disclaimerText"));

                    list.add(stockist);
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", "" + e);
                }
            }

            // An empty "oList" gives an empty list, which the filter reports as count 0.
            return list;

        } catch (InterruptedException e) {
            // exception handling
            Log.e("Retrieve interrupted.", ""+ e);
            // Each failure branch logs the cause and passes it to the future as a VolleyError
            // before falling through to the null return.
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            // exception handling
            Log.e("Retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            // exception handling
            Log.e("Retrieve timed out.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }

        return null;

    }
}
