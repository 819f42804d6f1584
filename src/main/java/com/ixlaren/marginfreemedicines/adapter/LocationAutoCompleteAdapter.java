/*
 * Supplies location suggestions to an AutoCompleteTextView. The filter sends each typed term to
 * the server on its worker thread through getLocationListFromServer, which blocks on a Volley
 * RequestFuture and parses the reply into Location objects. publishResults then swaps the list
 * into resultList on the UI thread, where getCount, getItem and getView read it. The request queue
 * is made on first use and reused for later terms.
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
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place suggestions from the server for each typed term, in the shape of
 * StockAutoCompleteAdapter: only the latest non-empty result is shown.
 */
public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Created lazily by getLocationListFromServer and shared by every later request of this
     * adapter.
     */
    RequestQueue requestQueue;
    private FragmentActivity mActivity;
    /**
     * Replaced as a whole and never edited in place, so getCount, getItem and getView all read one
     * list.
     */
    private List<Location> resultList = new ArrayList<>();

    public LocationAutoCompleteAdapter(FragmentActivity act) {
        mActivity = act;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Location getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a recycled row just gets new text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stocklist_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.stockTitle)).setText(getItem(position).getExactLocation());
        ((TextView) convertView.findViewById(R.id.stockSubTitle)).setText(getItem(position).getDistrict());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the filter's worker thread, so it may wait for the server.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and yields count 0.
                if (constraint != null) {
                    List<Location> locations = getLocationListFromServer(constraint.toString());
                    // Null means the request or the parsing failed; an empty list from the server
                    // also leaves count at 0.
                    if (locations != null) {
                        filterResults.values = locations;
                        filterResults.count = locations.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On count 0, resultList keeps its previous items and the adapter reports its data
                // as invalid instead of changed.
                if (results != null && results.count > 0) {
                    resultList = (List<Location>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the field when the user picks a suggestion.
                return ((Location) resultValue).getExactLocation();
            }
        };
    }

    /** Blocks for up to 30 seconds; returns null on any failure. Never call on the main thread. */
    private List<Location> getLocationListFromServer(String term) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        // The future serves as both success and error listener, so get either returns the response
        // or throws with the error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put(Constants.TERM, term);
            jsonParams.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            JsonObjectRequest jsonObjReq = new AppJsonObjectRequest(mActivity.getApplicationContext(), Request.Method.POST,
                    Constants.DISTRICT_URL, jsonParams, future, future);
            // Each attempt waits 20 seconds, with up to 3 retries at the default backoff;
            // future.get below stops waiting after 30 seconds, whatever retries remain.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjReq);

            // A missing result list or a value of the wrong type throws JSONException and lands in
            // the catch.
            JSONArray oList = future.get(30, TimeUnit.SECONDS).getJSONArray(Constants.RES_LIST);
            List<Location> list = new ArrayList<>();
            for (int i = 0; i < oList.length(); i++) {
                JSONObject obj = oList.getJSONObject(i);
                Location location = new Location();
                // getString throws on a missing key, so one bad entry drops the whole term and
                // null is returned, not a partial list.
                location.setExactLocation(obj.getString(Constants.EXACT_LOCATION));
                location.setDistrict(obj.getString(Constants.DISTRICT));
                list.add(location);
            }
            return list;
        } catch (Exception e) {
            Log.e("Location retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }
        return null;
    }
}
