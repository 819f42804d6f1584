/*
 * Adds headers to each Volley JSON request sent through this class: a JSON content type and, when
 * the session holds a login token, a Bearer Authorization header.
 */
package com.ixlaren.marginfreemedicines.custom;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that also sends the content type and the session's login token.
 */
public class AppJsonObjectRequest extends JsonObjectRequest {
    private final Context mContext;

    public AppJsonObjectRequest(Context context, int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mContext = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley asks for headers each time it sends the request, so the token is read from the
        // session afresh on every attempt, retries included.
        Map<String, String> headers = new HashMap<>();
        headers.put(Constants.CONTENT_TYPE, Constants.APPLICATION_JSON);
        String token = new SessionManager(mContext).getUserDetails().get(SessionManager.KEY_TOKEN);
        // With no stored token the request goes out with no Authorization header at all.
        if (token != null) {
            headers.put(Constants.AUTHORIZATION, "Bearer " + token);
        }
        return headers;
    }
}
