package com.ixlaren.marginfreemedicines;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: logs the user in and opens the home of the user's type. A live session goes
 * straight to the home.
 */
public class LoginActivity extends AppCompatActivity {
    private static final Object TAG = new Object();
    private RequestQueue requestQueue;
    private SessionManager session;
    private EditText userName;
    private EditText password;
    private ProgressDialog pd;

    /**
     * The home activity of a user type label, or null for a type this app has no home for.
     */
    public static Class<?> getHomeActivity(String userType) {
        if (Constants.SALESMAN.equals(userType)) {
            return MainSalesmanActivity.class;
        }
        if (Constants.RETAILER.equals(userType)) {
            return MainRetailerActivity.class;
        }
        if ("Customer".equals(userType)) {
            return MainCustomerActivity.class;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        if (session.isLoggedIn() && openHome()) {
            return;
        }
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        userName = (EditText) findViewById(R.id.loginUserName);
        password = (EditText) findViewById(R.id.loginPassword);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(userName.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    @Override
    protected void onStop() {
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void login(String user, String pass) {
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Please enter User Name and Password", Toast.LENGTH_SHORT).show();
            return;
        }
        pd = ProgressDialog.show(this, null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.LOGIN_USER, user);
            params.put(Constants.LOGIN_PASS, pass);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            AppJsonObjectRequest request = new AppJsonObjectRequest(this, Request.Method.POST, Constants.LOGIN_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    session.createLoginSession(response.getString(Constants.ID_CAPS), response.getString(Constants.USERNAME),
                                            response.getString(Constants.USERTYPE), response.optString("userLocation"),
                                            response.optString(Constants.TOKEN), response.optString(Constants.STOCKIST_ID, null));
                                    if (!openHome()) {
                                        session.clearAllSessionAndLogout(LoginActivity.this);
                                    }
                                } else {
                                    Toast.makeText(LoginActivity.this, response.optString(Constants.MSG, "Invalid User Name or Password"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this, "Login failed. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(LoginActivity.this, "Network Error Occurred...", Toast.LENGTH_LONG).show();
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    private boolean openHome() {
        Class<?> home = getHomeActivity(session.getUserDetails().get(SessionManager.KEY_TYPE));
        if (home == null) {
            return false;
        }
        startActivity(new Intent(this, home));
        finish();
        return true;
    }
}
