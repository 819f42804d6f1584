/*
 * Searches the salesman's retailers by name and starts an order for the one tapped. onViewCreated
 * reads the salesman id from the session, binds the shared retailers list to a SimpleAdapter and
 * asks for the full list. Each text change then sends a new request with the trimmed text. Every
 * request first cancels the pending one, and its answer rewrites the list in place before
 * notifying the adapter, so the adapter and the click handler always read the same list. The queue
 * is made in onCreate and is cancelled and stopped in onDetach.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salesman's retailers, searched by name as he types. A tap starts an order for that retailer
 * through the host's create-order page, with args retailerId and retailerName.
 */
public class RetailerSearchFragment extends Fragment {
    /**
     * One tag for all searches, so a single cancelAll drops a superseded search and also clears
     * everything on detach.
     */
    private static final Object TAG = new Object();
    private OnFragmentInteractionListener mListener;
    private RequestQueue requestQueue;
    private String salesmanId;
    /**
     * Shared with the adapter by reference, so it must be changed in place with clear and add;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final List<Map<String, String>> retailers = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyViewText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_retailer_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager session = new SessionManager(getActivity());
        session.checkLogin();
        salesmanId = session.getUserDetails().get("Id");

        emptyViewText = view.findViewById(R.id.emptyDataText);
        ListView listView = view.findViewById(R.id.retailerList);
        // RETAILER_NAME fills stockTitle and RETAILER_LOC fills stockSubTitle; RETAILER_ID stays
        // in each map for the click handler but is not shown.
        adapter = new SimpleAdapter(getContext(), retailers, R.layout.stocklist_dropdown_list_item,
                new String[]{Constants.RETAILER_NAME, Constants.RETAILER_LOC}, new int[]{R.id.stockTitle, R.id.stockSubTitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows.
                Map<String, String> retailer = retailers.get(position);
                Bundle args = new Bundle();
                // The map's RETAILER_ID goes out under RETAIL_ID, and its RETAILER_NAME under
                // RETAILERS_NAME, the keys the create-order page receives.
                args.putString(Constants.RETAIL_ID, retailer.get(Constants.RETAILER_ID));
                args.putString(Constants.RETAILERS_NAME, retailer.get(Constants.RETAILER_NAME));
                mListener.onLoadPage(R.id.nav_create_order, args);
            }
        });

        EditText searchText = view.findViewById(R.id.retailerSearchText);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a request. Typing "ab" sends "a" and then "ab", and the second
                // call cancels the first if it is still pending.
                loadRetailers(s.toString().trim());
            }
        });

        // An empty term lists all his retailers.
        loadRetailers("");
    }

    private void showMessage(String message) {
        // A null message hides the text view; any other text is shown.
        emptyViewText.setText(message);
        emptyViewText.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /** Asks for the retailers matching term; an answer to an older term is dropped. */
    private void loadRetailers(String term) {
        // Only the latest term's answer may fill the list.
        requestQueue.cancelAll(TAG);
        // The body holds the salesman id, the term and APP_TYPE.
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.SALESMAN_ID, salesmanId);
            params.put(Constants.TERM, term);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.RETAILER_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The list is cleared before parsing. A false SUCCESS leaves it empty,
                            // and a bad record partway keeps only the earlier ones; if the third
                            // record lacked RETAILER_LOC, two rows would stay with the error
                            // message shown.
                            retailers.clear();
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    JSONArray oList = response.getJSONArray("oList");
                                    for (int i = 0; i < oList.length(); i++) {
                                        JSONObject rec = oList.getJSONObject(i);
                                        Map<String, String> item = new HashMap<>();
                                        item.put(Constants.RETAILER_ID, rec.getString(Constants.RETAILER_ID));
                                        item.put(Constants.RETAILER_NAME, rec.getString(Constants.RETAILER_NAME));
                                        item.put(Constants.RETAILER_LOC, rec.getString(Constants.RETAILER_LOC));
                                        retailers.add(item);
                                    }
                                }
                                // An empty list after either a true or a false SUCCESS shows the
                                // empty message.
                                showMessage(retailers.isEmpty() ? "No Data Available..." : null);
                            } catch (JSONException e) {
                                showMessage("Error in Loading data...");
                            }
                            // Runs after success and after a parse error alike, so the view always
                            // matches the list's current contents.
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the list keeps its previous rows and only the message
                    // changes.
                    showMessage("Network Error Occurred...");
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            // Reached only if building the body fails; no request is sent.
            showMessage("System Error Occurred...");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnFragmentInteractionListener makes attach throw RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The null check covers a queue that onCreate never made; otherwise pending searches are
        // cancelled and the queue's threads stop.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }
}
