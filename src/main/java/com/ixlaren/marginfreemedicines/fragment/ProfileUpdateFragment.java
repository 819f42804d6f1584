/*
 * Edits the user's name, mobile, email and address and posts them to PROFILE_UPDATE_URL.
 * onViewCreated fills the four EditTexts from the arguments and wires Save. Save trims the values,
 * requires a name and calls saveProfile, which shows a progress dialog and sends the user id,
 * type, the four values and APP_TYPE. On a true SUCCESS the page pops itself off the back stack,
 * which brings back the profile page. The queue lives from onCreate to onDestroy; the dialog and
 * the tagged request end with the view.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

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
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's details, filled from the args ProfileFragment passes (name, mobile, email,
 * address). Saving pops back to the profile, which reloads them.
 */
public class ProfileUpdateFragment extends Fragment {
    private static final Object TAG = new Object();
    /**
     * FIELDS[i] is the argument key and the request key for VIEWS[i]. values[0] is checked as the
     * name, so NAME must stay first.
     */
    private static final String[] FIELDS = {Constants.NAME, Constants.MOBILE, Constants.EMAIL, Constants.ADDRESS};
    private static final int[] VIEWS = {R.id.updateName, R.id.updateMobile, R.id.updateEmail, R.id.updateAddress};
    private RequestQueue requestQueue;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_update, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager session = new SessionManager(getActivity());
        session.checkLogin();
        final HashMap<String, String> user = session.getUserDetails();

        // Without arguments the fields keep their layout text; a missing key fills "".
        if (getArguments() != null) {
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) view.findViewById(VIEWS[i])).setText(getArguments().getString(FIELDS[i], ""));
            }
        }

        view.findViewById(R.id.updateSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when Save is tapped, trimmed and kept in FIELDS order.
                String[] values = new String[FIELDS.length];
                for (int i = 0; i < FIELDS.length; i++) {
                    values[i] = ((EditText) view.findViewById(VIEWS[i])).getText().toString().trim();
                }
                // Only the name is required. For example, "   " trims to empty and stops here with
                // the toast, while the other fields may be empty.
                if (values[0].isEmpty()) {
                    Toast.makeText(getContext(), R.string.name_required, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the session details read in onViewCreated, not re-read at click time.
                saveProfile(user.get("Id"), user.get("userType"), values);
            }
        });
    }

    private void saveProfile(String userId, String userType, String[] values) {
        // Opened before the request is built, so every path below dismisses it.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.USER_ID, userId);
            params.put(Constants.USERTYPE, Constants.getUserTypeValue(userType));
            for (int i = 0; i < FIELDS.length; i++) {
                params.put(FIELDS[i], values[i]);
            }
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);

            JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, Constants.PROFILE_UPDATE_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            try {
                                // Shown before SUCCESS is checked, so the server's message appears
                                // either way; without MSG the text "Profile updated" is used.
                                Toast.makeText(getContext(), response.optString(Constants.MSG, "Profile updated"), Toast.LENGTH_SHORT).show();
                                // A missing SUCCESS key throws and shows the saving-error toast;
                                // the page stays open so the user can try again.
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    // Pops the entry ProfileFragment added with addToBackStack,
                                    // returning to the profile page.
                                    getParentFragmentManager().popBackStack();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "Error in Saving data...", Toast.LENGTH_SHORT).show();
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
        if (pd != null) pd.cancel();
        // A cancelled request is not delivered, so no late answer can pop the back stack or toast
        // after the view is gone.
        requestQueue.cancelAll(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads when the fragment itself is destroyed.
        requestQueue.stop();
    }
}
