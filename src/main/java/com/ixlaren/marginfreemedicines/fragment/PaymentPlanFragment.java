package com.ixlaren.marginfreemedicines.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.CommonFunction;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.UPI;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment page: arg "imageType" names the locked feature whose picture is shown, and each plan
 * is a button that pays it through a UPI app. A successful payment is saved on the server, which
 * then reloads the dashboard.
 */
public class PaymentPlanFragment extends Fragment {
    /**
     * Tags the image and plan requests so onDetach can cancel them.
     */
    private static final Object TAG = new Object();
    private OnFragmentInteractionListener mListener;
    private RequestQueue requestQueue;
    /** The plan being paid, kept until the UPI app answers. */
    private UPI upi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());
        final ImageView planImage = view.findViewById(R.id.planImage);
        final LinearLayout planList = view.findViewById(R.id.planList);
        // Without arguments or without the key, no image request is sent and planImage keeps the
        // visibility it has in the layout.
        String imageType = getArguments() == null ? null : getArguments().getString(Constants.IMAGE_TYPE);
        if (imageType != null) {
            post(Constants.NON_PLUS_IMAGE_REQUEST_URL, Constants.IMAGE_TYPE, imageType, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    planImage.setVisibility(View.VISIBLE);
                    // Glide.with(this fragment) ties the load to the fragment's lifecycle;
                    // no_image shows while loading and if the load fails.
                    Glide.with(PaymentPlanFragment.this)
                            .load(response.optString(Constants.IMAGE_PATH))
                            .apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                            .into(planImage);
                }
            });
        }
        // The session's ID_CAPS value is sent under USER_ID; the plans come back in RES_LIST.
        post(Constants.PAYMENT_PLAN_REQUEST_URL, Constants.USER_ID, new SessionManager(getContext()).getUserDetails().get(Constants.ID_CAPS),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray plans = response.getJSONArray(Constants.RES_LIST);
                            // Buttons are added one at a time, so a bad record partway stops the
                            // loop but keeps the earlier buttons. For example, if the third plan
                            // lacks AMOUNT, two buttons stay and the toast shows.
                            for (int i = 0; i < plans.length(); i++) {
                                // Declared final so each button's listener captures its own plan.
                                final JSONObject plan = plans.getJSONObject(i);
                                Button button = new Button(getContext());
                                // The label is the plan name followed at once by RUPEE and the
                                // amount; no separator is added here.
                                button.setText(plan.getString(Constants.PLAN_NAME) + Constants.RUPEE + plan.getString(Constants.AMOUNT));
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pay(plan);
                                    }
                                });
                                planList.addView(button);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "Plans not loaded. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Builds a body of the one given key and value plus APP_TYPE. It posts that body with the
     * shared network-error toast, tag and retry policy, and the caller's listener handles the
     * answer.
     */
    private void post(String url, String key, String value, Response.Listener<JSONObject> listener) {
        try {
            JSONObject params = new JSONObject();
            params.put(key, value);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            AppJsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, url, params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), "Network Error Occurred...", Toast.LENGTH_LONG).show();
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
        }
    }

    /** Starts a UPI payment app for the plan; its answer arrives in onActivityResult. */
    private void pay(JSONObject plan) {
        try {
            // A new UPI replaces any earlier one, so only the most recently tapped plan is matched
            // to the next payment result.
            upi = new UPI();
            upi.setPlanName(plan.getString(Constants.PLAN_NAME));
            upi.setTransactionAmount(plan.getString(Constants.AMOUNT));
            upi.setTransactionCode(plan.getString(Constants.MERCHANT_ORDER_NO));
            // Builds the UPI deep-link query: payee address, payee name, transaction reference,
            // note, amount and currency INR. The reference, note and amount come from the UPI
            // object just filled.
            Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                    .appendQueryParameter("pa", plan.getString(Constants.MERCHANT_ID))
                    .appendQueryParameter("pn", plan.getString(Constants.MERCHANT_NAME))
                    .appendQueryParameter("tr", upi.getTransactionCode())
                    .appendQueryParameter("tn", upi.getPlanName())
                    .appendQueryParameter("am", upi.getTransactionAmount())
                    .appendQueryParameter("cu", "INR")
                    .build();
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), Constants.UPI_PAYMENT_REQUEST_CODE);
        } catch (JSONException | ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No UPI app found...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A UPI app answers with a "response" extra such as "txnId=..&responseCode=00&Status=SUCCESS".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other request codes and results that arrive with no pending plan.
        if (requestCode != Constants.UPI_PAYMENT_REQUEST_CODE || upi == null) {
            return;
        }
        // Both start empty, so a missing intent or missing "response" extra counts as a failure
        // below.
        String status = "", transactionId = "";
        String response = data == null ? null : data.getStringExtra("response");
        if (response != null) {
            // For "txnId=T1&Status=success", status becomes "success" and transactionId "T1". Keys
            // match ignoring case, the split limit of 2 keeps any '=' inside a value, and pairs
            // without '=' are skipped.
            for (String pair : response.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equalsIgnoreCase("Status")) {
                    status = keyValue[1];
                } else if (keyValue.length == 2 && keyValue[0].equalsIgnoreCase("txnId")) {
                    transactionId = keyValue[1];
                }
            }
        }
        // Needs both RESULT_OK and a status equal to Constants.SUCCESS ignoring case; RESULT_OK
        // with Status=FAILURE takes the failure branch.
        if (resultCode == Activity.RESULT_OK && status.equalsIgnoreCase(Constants.SUCCESS)) {
            Toast.makeText(getContext(), "Payment successful...", Toast.LENGTH_LONG).show();
            // Untagged by TAG, so leaving the page does not cancel the saving.
            CommonFunction.savePaymentInfoToServer(mListener, getActivity(), getContext(), new Object(), requestQueue,
                    new SessionManager(getContext()).getUserDetails(), transactionId, upi);
        } else {
            Toast.makeText(getContext(), "Payment failed or cancelled...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast; a host without OnFragmentInteractionListener fails here with
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (requestQueue != null) {
            // Only TAG requests are cancelled and the queue is left running, so the payment save
            // sent under its own tag object can still finish.
            requestQueue.cancelAll(TAG);
        }
    }
}
