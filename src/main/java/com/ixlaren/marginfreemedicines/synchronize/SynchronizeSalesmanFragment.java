/*
 * Turns the salesman's fast mode on or off from one button. Enabling posts the salesman id to
 * fetch retailers, then on a successful reply posts the session's stockist id to fetch products;
 * only after both arrive does it save them together through DBHelper and set the session's
 * offline-work flag. Any failed step shows a retry toast and leaves the flag off. Disabling
 * deletes the saved data and clears the flag. After each change the activity refreshes its drawer,
 * and the screen's labels are redrawn from the flag.
 */
package com.ixlaren.marginfreemedicines.synchronize;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.marginfreemedicines.MainSalesmanActivity;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fast mode. Turning it on downloads the salesman's retailers and his stockist's products into
 * DBHelper and sets the session's offlineWork, so create order opens CreateOrderSMOfflineFragment;
 * turning it off clears them. Either way the drawer item is renamed through the activity.
 */
public class SynchronizeSalesmanFragment extends Fragment {
    /**
     * One tag for every request this fragment queues, so onDestroyView can cancel them all at
     * once.
     */
    private static final Object TAG = new Object();

    private SessionManager session;
    private RequestQueue requestQueue;
    private ProgressDialog pd;
    private TextView statusText;
    private Button syncButton;

    public SynchronizeSalesmanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_synchronize_salesman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getActivity());
        // Opens the login screen when there is no session, but the rest of setup still runs.
        session.checkLogin();
        // A queue of its own, stopped in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        statusText = (TextView) view.findViewById(R.id.syncStatus);
        syncButton = (Button) view.findViewById(R.id.syncButton);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOfflineWork()) {
                    // Local data is deleted before the flag is cleared.
                    new DBHelper(getContext()).deleteOfflineData();
                    setOfflineWork(false);
                    Toast.makeText(getActivity(), "Fast mode disabled...", Toast.LENGTH_SHORT).show();
                } else {
                    // Enabling is asynchronous; the flag changes only once the product reply has
                    // been saved.
                    downloadRetailers();
                }
            }
        });
        showState();
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag keeps late replies from reaching listeners after the view is gone.
        requestQueue.cancelAll(TAG);
        requestQueue.stop();
        // pd is null until a download has started.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroyView();
    }

    private boolean isOfflineWork() {
        // The flag is stored as a boolean but comes out of getUserDetails as a string, so it is
        // parsed back here; a missing value reads as false.
        return Boolean.parseBoolean(session.getUserDetails().get(SessionManager.KEY_OFFLINE_WORK));
    }

    private void showState() {
        boolean on = isOfflineWork();
        statusText.setText(on ? R.string.fast_mode_on : R.string.fast_mode_off);
        syncButton.setText(on ? R.string.disable_fast_mode : R.string.enable_fast_mode);
    }

    private void setOfflineWork(boolean offlineWork) {
        session.putOfflineWork(offlineWork);
        // The activity rebuilds the drawer entry from the updated user details, so the flag must
        // be written first.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view_salesman);
        ((MainSalesmanActivity) getActivity()).checkOfflineWorkEnabled(session.getUserDetails(), navigationView);
        showState();
    }

    private void downloadRetailers() {
        // Stays up through both requests and is dismissed by failed or after the save.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        post(Constants.OFFLINE_RETAILER_LIST, Constants.SALESMAN_ID, session.getUserDetails().get(SessionManager.KEY_ID),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Retailers are only parsed here and passed along; nothing is saved
                            // until the products have also arrived.
                            downloadProducts(CreateOrderSMFragment.retailersFromJson(response.getJSONArray(Constants.RES_LIST)));
                        } catch (JSONException e) {
                            failed();
                        }
                    }
                });
    }

    private void downloadProducts(final List<Order> retailers) {
        // Expects the session's stockist id to be a decimal number string; the same id is sent to
        // the server and given to each parsed product.
        final Integer stockistId = Integer.valueOf(session.getUserDetails().get(SessionManager.KEY_STOCKIST_ID));
        post(Constants.OFFLINE_PRODUCT_LIST, Constants.STOCKIST_ID, String.valueOf(stockistId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<Product> products = CreateOrderSMFragment.productsFromJson(response.getJSONArray(Constants.RES_LIST), stockistId);
                            // Saving comes before setOfflineWork(true), so the flag is set only
                            // once the data is stored.
                            new DBHelper(getContext()).saveOfflineData(retailers, products);
                            pd.dismiss();
                            setOfflineWork(true);
                            Toast.makeText(getActivity(), "Fast mode enabled...", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            failed();
                        }
                    }
                });
    }

    /**
     * Every failure path ends here, so the dialog is closed and the flag is left as it was.
     */
    private void failed() {
        pd.dismiss();
        Toast.makeText(getActivity(), "Fast mode not enabled. Please try again...", Toast.LENGTH_LONG).show();
    }

    /** Posts one key and AppType; an unsuccessful reply or a network error ends the download. */
    private void post(String url, String key, String value, final Response.Listener<JSONObject> listener) {
        try {
            JSONObject params = new JSONObject();
            params.put(key, value);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optBoolean gives false when the success field is missing or not a
                            // boolean, so such replies count as failures.
                            if (response.optBoolean(Constants.SUCCESS)) {
                                listener.onResponse(response);
                            } else {
                                failed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    failed();
                }
            });
            request.setTag(TAG);
            // 20 s timeout with up to three retries, each retry's timeout grown by the default
            // backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            failed();
        }
    }
}
