/*
 * Loads the signed-in user's details from PROFILE_URL and shows them. The request queue lives from
 * onCreate to onDestroy, while the progress dialog and the tagged request belong to the view, from
 * onViewCreated to onDestroyView. The first record of the answer fills both the four TextViews and
 * the details bundle, pairing FIELDS and VIEWS by index. Edit copies that bundle as the update
 * page's arguments. Returning from the update page rebuilds the view, which loads the profile
 * again.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's details from the server. Edit opens ProfileUpdateFragment with them, tagged and
 * back-stacked by its class name, which the host's back handler looks for.
 */
public class ProfileFragment extends Fragment {
    private static final Object TAG = new Object();
    /**
     * FIELDS[i] is both the JSON key and the bundle key for VIEWS[i], so the two arrays must keep
     * the same length and order.
     */
    private static final String[] FIELDS = {Constants.NAME, Constants.MOBILE, Constants.EMAIL, Constants.ADDRESS};
    private static final int[] VIEWS = {R.id.profileName, R.id.profileMobile, R.id.profileEmail, R.id.profileAddress};
    private RequestQueue requestQueue;
    private ProgressDialog pd;
    /** The loaded details, handed to the update page. */
    private final Bundle details = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so it outlives a view torn down by Edit and
        // rebuilt on return.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager session = new SessionManager(getActivity());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();

        view.findViewById(R.id.profileEditButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ProfileUpdateFragment();
                // The copy is taken when Edit is tapped. Before the answer arrives the bundle is
                // empty, and the update page then fills each field with its default "".
                fragment.setArguments(new Bundle(details));
                // The class name serves as both the fragment tag and the back-stack entry name.
                String fragmentTag = fragment.getClass().getName();
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentTag)
                        .addToBackStack(fragmentTag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        });

        // Reads the session map by the literal keys "Id" and "userType".
        loadProfile(user.get("Id"), user.get("userType"));
    }

    private void loadProfile(String userId, String userType) {
        // The dialog opens before the request is built, so each exit below dismisses it: the
        // answer, the error and the JSONException catch.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.USER_ID, userId);
            params.put(Constants.USERTYPE, Constants.getUserTypeValue(userType));
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.PROFILE_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    // Only the first record is used; an empty or missing oList
                                    // throws JSONException and shows the loading-error toast.
                                    JSONObject rec = response.getJSONArray("oList").getJSONObject(0);
                                    for (int i = 0; i < FIELDS.length; i++) {
                                        // optString gives "" for an absent field, so a missing
                                        // value shows blank and is passed on blank instead of
                                        // failing the whole load.
                                        details.putString(FIELDS[i], rec.optString(FIELDS[i]));
                                        ((TextView) getView().findViewById(VIEWS[i])).setText(rec.optString(FIELDS[i]));
                                    }
                                } else {
                                    // Shows the server's MSG when present, otherwise "No Data
                                    // Available...".
                                    Toast.makeText(getContext(), response.optString(Constants.MSG, "No Data Available..."), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "Error in Loading data...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(getContext(), "Network Error Occurred...", Toast.LENGTH_SHORT).show();
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone when Edit replaces this page, so a late answer must not touch it.
        if (pd != null) pd.cancel();
        // Volley does not deliver cancelled requests, so the listener's getView() call cannot run
        // once the view is gone.
        requestQueue.cancelAll(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue's threads stop only when the fragment itself is destroyed, not each time its
        // view is.
        requestQueue.stop();
    }
}
