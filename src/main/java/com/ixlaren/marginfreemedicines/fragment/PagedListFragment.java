/*
 * Gives subclasses a retailer list that loads from the server one page at a time; each subclass
 * supplies the adapter, the endpoint and the parsing of a page. onViewCreated wires the list and
 * asks for the first page. After that, the adapter reports its last row to onBottomReached, which
 * posts the next window of positions. Each answer goes to addPage, whose result decides whether
 * the empty text shows. All requests carry one tag, so onDetach can cancel them before it stops
 * the queue.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.content.Context;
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
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A retailer page listing server records DEFAULT_GRID_COUNT at a time. The paged adapters ask for
 * the next page once per list size, so a page that adds nothing ends the paging.
 */
abstract class PagedListFragment extends Fragment implements LoadMoreListener {
    /**
     * Marks every page request so that onDetach can cancel them together with a single cancelAll.
     */
    private static final Object TAG = new Object();
    /**
     * Package-visible so subclasses can navigate through the host; onAttach casts the host, so a
     * host without the interface fails with ClassCastException.
     */
    OnFragmentInteractionListener mListener;
    private RequestQueue requestQueue;
    private TextView emptyText;

    /** Makes the list's adapter, with this fragment as its load-more listener. */
    abstract RecyclerView.Adapter<?> createAdapter(View view);

    /** The endpoint and its own request keys (besides the retailer and the positions). */
    abstract String url(JSONObject params) throws JSONException;

    /** Adds one page of records to the adapter; true when the list is still empty. */
    abstract boolean addPage(JSONArray oList) throws JSONException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_retailer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the queue already made if the view is rebuilt while this fragment instance lives
        // on.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        emptyText = view.findViewById(R.id.emptyText);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(createAdapter(view));
        // As if row -1 were the last: the first page.
        onBottomReached(-1);
    }

    @Override
    public void onBottomReached(int position) {
        // The window starts just after the given row and spans DEFAULT_GRID_COUNT positions. If
        // that count were 10, row 9 gives start 10 and end 20, and the first call with -1 gives 0
        // and 10.
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.RETAIL_ID, new SessionManager(getContext()).getUserDetails().get(Constants.ID_CAPS));
            params.put(Constants.START_POSITION, position + 1);
            params.put(Constants.END_POSITION, position + 1 + Constants.DEFAULT_GRID_COUNT);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            // url(params) is called after the shared keys are in, so a subclass can add its own
            // keys to the same object that is then sent as the POST body.
            AppJsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, url(params), params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing RES_LIST key lands in the catch. Otherwise a true from
                                // addPage shows the empty message and a false hides the text
                                // through the null message.
                                showMessage(addPage(response.getJSONArray(Constants.RES_LIST)) ? "No Data Available..." : null);
                            } catch (JSONException e) {
                                showMessage("Error in Loading data...");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showMessage("Network Error Occurred...");
                }
            });
            request.setTag(TAG);
            // 20-second timeout with up to 3 retries at Volley's default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
        }
    }

    /**
     * A null message hides the text view; any other text is shown.
     */
    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling first means Volley delivers no pending answer to showMessage after detach;
        // stop then halts the queue's dispatch threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }
}
