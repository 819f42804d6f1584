/*
 * Keeps the logged-in user's details and feature flags in one private shared-preferences file, and
 * sends the user to the login screen when there is no session or on logout. createLoginSession
 * writes the session, getUserDetails reads it back as a string map, and the put and is methods
 * store and read single flags. logoutUser reports the logout to the server with values from that
 * map and then, whatever the reply, clears every stored key and opens login in a fresh task.
 */
package com.ixlaren.marginfreemedicines.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlaren.marginfreemedicines.LoginActivity;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login session and the user's flags, kept in shared preferences.
 */
public class SessionManager {
    /**
     * Every key below lives in this one file, so clearing it wipes the session and all flags
     * together.
     */
    private static final String PREF_NAME = "MarginFreeMedicinesPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * The public keys are the ones getUserDetails puts in its map, so callers read values with
     * them.
     */
    public static final String KEY_ID = "Id";
    public static final String KEY_NAME = "userName";
    public static final String KEY_TYPE = "userType";
    public static final String KEY_LOCATION = "userLocation";
    public static final String KEY_FCM = "fcmRegistration";
    public static final String KEY_OFFLINE_WORK = "offlineWork";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_STOCKIST_ID = "stockistId";

    private final SharedPreferences pref;
    /**
     * Kept to start the login activity; openLogin adds the new-task flag, so a context that is not
     * an activity works here.
     */
    private final Context _context;

    public SessionManager(Context context) {
        this._context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Marks the session as logged in and stores all six values in one edit; apply writes to disk
     * in the background. The FCM key and the offline flag are left as they were.
     */
    public void createLoginSession(String id, String userName, String userType, String userLocation, String token, String stockistId) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, userName)
                .putString(KEY_TYPE, userType)
                .putString(KEY_LOCATION, userLocation)
                .putString(KEY_TOKEN, token)
                .putString(KEY_STOCKIST_ID, stockistId)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Sends a screen with no session back to the login screen.
     */
    public void checkLogin() {
        if (!isLoggedIn()) {
            openLogin();
        }
    }

    /**
     * Keys never stored map to null. The offline-work flag comes back as the string true or false,
     * defaulting to false, so callers parse it with Boolean.parseBoolean.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : new String[]{KEY_ID, KEY_NAME, KEY_TYPE, KEY_LOCATION, KEY_FCM, KEY_TOKEN, KEY_STOCKIST_ID}) {
            user.put(key, pref.getString(key, null));
        }
        user.put(KEY_OFFLINE_WORK, String.valueOf(pref.getBoolean(KEY_OFFLINE_WORK, false)));
        return user;
    }

    public void updateFCMKey(String fcmKey) {
        pref.edit().putString(KEY_FCM, fcmKey).apply();
    }

    public void putOfflineWork(boolean offlineWork) {
        pref.edit().putBoolean(KEY_OFFLINE_WORK, offlineWork).apply();
    }

    /**
     * These flag keys come from Constants, not from this class, and each read defaults to false.
     */
    public void putEnableGPSAccess(boolean enable) {
        pref.edit().putBoolean(Constants.ENABLE_GPS_ACCESS, enable).apply();
    }

    public void putIsPlusAccess(boolean isPlus) {
        pref.edit().putBoolean(Constants.IS_PLUS_USER, isPlus).apply();
    }

    public boolean isHavePlusAccess() {
        return pref.getBoolean(Constants.IS_PLUS_USER, false);
    }

    public void putIsSearchEnabled(boolean enabled) {
        pref.edit().putBoolean(Constants.IS_PLUS_SEARCH_ENABLED, enabled).apply();
    }

    public boolean isSearchEnabled() {
        return pref.getBoolean(Constants.IS_PLUS_SEARCH_ENABLED, false);
    }

    public void putIsBellNotification(boolean enabled) {
        pref.edit().putBoolean(Constants.IS_BELL_NOTIFICATION, enabled).apply();
    }

    public boolean isBellNotification() {
        return pref.getBoolean(Constants.IS_BELL_NOTIFICATION, false);
    }

    /**
     * Tells the server the device is logged out, then clears the session and opens login. The
     * session is cleared on a network error too, so logout works offline.
     */
    public void logoutUser(final Activity activity, Context context, Object TAG, RequestQueue requestQueue, HashMap<String, String> user) {
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.USER_ID, user.get(KEY_ID));
            // The stored user type is converted through Constants before it is sent.
            params.put(Constants.USERTYPE, Constants.getUserTypeValue(user.get(KEY_TYPE)));
            // The device id sent is the stored FCM key, which is null if updateFCMKey was never
            // called.
            params.put(Constants.DEVICE_ID, user.get(KEY_FCM));
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            AppJsonObjectRequest request = new AppJsonObjectRequest(context, Request.Method.POST, Constants.LOGOUT_REQUEST_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply body is ignored; success and error both end the session.
                            clearAllSessionAndLogout(activity);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    clearAllSessionAndLogout(activity);
                }
            });
            request.setTag(TAG);
            // 20 s timeout and zero retries means one attempt only, so an unreachable server still
            // logs the user out after about 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            // A failure while building the request still logs the user out.
            clearAllSessionAndLogout(activity);
        }
    }

    public void clearAllSessionAndLogout(Activity activity) {
        // Clears every key, including the FCM key and all flags, not only the login fields.
        pref.edit().clear().apply();
        openLogin();
        // The calling activity is finished after login is started, so back does not return to it.
        activity.finish();
    }

    private void openLogin() {
        Intent intent = new Intent(_context, LoginActivity.class);
        // Clear-task removes the existing back stack, so the user cannot go back into logged-in
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(intent);
    }
}
