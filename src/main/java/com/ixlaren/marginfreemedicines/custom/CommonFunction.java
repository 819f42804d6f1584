/*
 * Static helpers that screens call to exchange JSON with the shop server over a shared Volley
 * RequestQueue, and to show the results as dialogs, popups, sliders, titles and menu changes. Most
 * network helpers build a body from the user id, the mapped user type, the app version code and
 * the app type. They post it through AppJsonObjectRequest with the caller's TAG and a 20-second,
 * three-retry policy, and do all their work in the response callback. Device registration chains
 * onward: getFCMDeviceId feeds sendDeviceIdToServer, which ends in checkForLoginExpired.
 * savePaymentInfoToServer ends in checkPlusUserFromServer. Results persist as SessionManager
 * flags, and two static fields remember the last update dialog and server-message popup so that
 * repeated checks don't stack them.
 */
package com.ixlaren.marginfreemedicines.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.BellNotificationRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.model.BellNotification;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.UPI;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state besides the two static UI references below, which every caller shares on
 * the main thread.
 */
public class CommonFunction {
    /**
     * Last update dialog built by showAlertDialog. It is static so the check in
     * isAlertDialogShowing works across calls and activities. It is never cleared, so only the
     * showing and owner checks decide whether a new one may open.
     */
    private static AlertDialog alertDialog;
    /**
     * Last popup built by showServerMessagePopup. Like alertDialog, it keeps its value after
     * dismissal, and isPopupWindowShowing decides from its state.
     */
    private static PopupWindow serverMessagePopup;

    /**
     * Asks the server for a login-time message and, from the same response, stores the GPS access
     * flag. A message flagged isShowUpdate 1 opens the non-cancelable update dialog. Any other
     * message opens the image popup, unless one of these is already on screen.
     */
    public static void checkForServerMessage(FragmentActivity activity, Context _context, Object TAG, RequestQueue mRequestQueue, final HashMap<String, String> mUserDetails) {
        try {
            String url = "https://shop.example/AdminHome/GetLoginMessage";
            int versionCode = 0;
            // If the package lookup fails, the version sent stays 0.
            try {
                versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject params = new JSONObject();
            params.put("userId", mUserDetails.get("Id"));
            // The stored user type is mapped through Constants before sending, while the device id
            // is the FCM key kept under fcmRegistration.
            params.put("userType", Constants.getUserTypeValue(mUserDetails.get("userType")));
            params.put("deviceId", mUserDetails.get("fcmRegistration"));
            params.put("version", versionCode);
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray messageList;

                    try {
                        // getBoolean throws when success is absent or not a boolean, which lands
                        // in the empty catch below, so no message is shown.
                        if (response.getBoolean("success")) {
                            messageList = (JSONArray) response.get("oList");

                            if (messageList != null && messageList.length() != 0) {
                                // Only the first entry of oList is used; any others are ignored.
                                JSONObject mLoginDetail = messageList.getJSONObject(0);

                                // getInt throws if isShowUpdate is missing, so an entry without it
                                // shows nothing at all.
                                if (mLoginDetail.getInt("isShowUpdate") == 1) {

                                    if (!isAlertDialogShowing()) {

                                        //Update app dialog
                                        showAlertDialog(activity, _context, mLoginDetail.getString("header"), mLoginDetail.getString("message"));

                                    }
                                } else {
                                    // The popup path passes imgUrl, and showServerMessagePopup
                                    // hides the image view when that string is empty.
                                    if (!isPopupWindowShowing()) {
                                        showServerMessagePopup(activity, _context, mLoginDetail.getString("header"), mLoginDetail.getString("message"), mLoginDetail.getString("imgUrl"));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    //Enable or Disable GPS Access
                    try {
                        // This try is separate from the message handling, so the flag is still
                        // saved when the message part failed. A missing or non-boolean
                        // enableGPSAccess stores false.
                        new SessionManager(_context).putEnableGPSAccess(response.getBoolean("enableGPSAccess"));
                    } catch (Exception ex) {
                        new SessionManager(_context).putEnableGPSAccess(false);
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors are ignored: no message appears and the stored GPS flag keeps its
                // previous value.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // The tag lets the owning screen cancel this request through the queue, for example
            // when it is destroyed.
            jsonObjectRequest.setTag(TAG);
            // Timeout of 20000 ms and up to 3 retries. With Volley's default multiplier of 1, each
            // retry doubles the timeout, so the attempts wait 20, 40, 80 and 160 seconds before
            // the error listener runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(jsonObjectRequest);

        } catch (JSONException ex) {
        }


    }

    public static boolean isAlertDialogShowing() {
        // False until the first dialog is created, and once the activity that showed it is
        // destroyed, as on rotation, so the new activity shows it again.
        return alertDialog != null && alertDialog.isShowing() && !alertDialog.getOwnerActivity().isDestroyed();
    }

    public static boolean isPopupWindowShowing() {
        return serverMessagePopup != null && serverMessagePopup.isShowing() && !((Activity) serverMessagePopup.getContentView().getContext()).isDestroyed();
    }

    /**
     * Builds the update dialog, whose only button opens the app's store page, and records it in
     * alertDialog.
     */
    private static void showAlertDialog(final Activity activity, Context _context, String title, String message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // Back presses and touches outside don't close it, so the user can only leave through the
        // button.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Update Application", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // Tries the market scheme first, which a store app on the device would handle.
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.ixlaren.marginfreemedicines")));
                } catch (Exception anfe) {
                    // Any exception from the first attempt, such as no activity for the market
                    // scheme, falls back to the web page for the same package id.
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.ixlaren.marginfreemedicines")));
                }
            }
        });

        alertDialog = alertDialogBuilder.create();
        // isAlertDialogShowing calls getOwnerActivity, so the owner must be set before the dialog
        // is shown.
        alertDialog.setOwnerActivity(activity);
        alertDialog.show();

    }

    /**
     * Inflates the server-message layout into a full-screen popup, fills header, message and
     * optional image, and wires both close controls.
     */
    public static void showServerMessagePopup(FragmentActivity activity, final Context _context, String header, String message, String imgurl) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupView = layoutInflater.inflate(R.layout.server_message_popup, (ViewGroup) activity.findViewById(R.id.serverMessagePopup));
            // A full-screen, focusable popup. The reference stays in serverMessagePopup so
            // isPopupWindowShowing can block a second one.
            serverMessagePopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);

            // The popup is shown before its views are filled; the later setText and image load
            // update the same views on screen.
            serverMessagePopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            TextView mHeader = (TextView) popupView.findViewById(R.id.displayHeading), mMessage = (TextView) popupView.findViewById(R.id.displayMessage);
            Button mClose = (Button) popupView.findViewById(R.id.serverMessageCloseButton);
            ImageView mPopupClose = (ImageView) popupView.findViewById(R.id.serverMessagePopupClose);
            ImageView myImg = (ImageView) popupView.findViewById(R.id.serverImage);

            mHeader.setText(header);
            mMessage.setText(message);

            // A null or empty URL hides the image view entirely instead of showing the no_image
            // placeholder.
            if (imgurl == null || imgurl.isEmpty()) {
                myImg.setVisibility(View.GONE);
            } else {
                myImg.setVisibility(View.VISIBLE);

                //Loading image
                Glide.with(popupView)
                        .load(imgurl)
                        .apply(new RequestOptions().placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                        .into(myImg);
            }

            // Both close controls dismiss through the static field, which at this point points at
            // this popup.
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    serverMessagePopup.dismiss();
                }
            });

            mPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    serverMessagePopup.dismiss();
                }
            });

            // Hides any soft keyboard left open by the screen underneath the popup.
            InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
        } catch (Exception ex) {
            // Any inflate, lookup or show failure is only logged, and no popup is recorded as
            // showing if it failed before the PopupWindow was built.
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server whether this user and device are still active. An explicit success of false
     * clears the whole session and logs out through SessionManager.
     */
    public static void checkForLoginExpired(Activity activity, Context _context, Object TAG, RequestQueue mRequestQueue, String userId, String userType, String deviceId) {
        try {
            String url = "https://shop.example/RetailerHome/SalesManIsActive";
            int versionCode = 0;
            try {
                versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("userType", Constants.getUserTypeValue(userType));
            params.put("deviceId", deviceId);
            params.put("version", versionCode);
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing or non-boolean success throws into the empty catch, and
                        // network errors are ignored, so only an explicit false logs the user out.
                        if (!response.getBoolean("success")) {
                            //LogoutFunction
                            new SessionManager(_context).clearAllSessionAndLogout(activity);
                        }
                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(jsonObjectRequest);

        } catch (JSONException ex) {
        }
    }

    //Fetches the FCM token and registers it with the server
    public static void getFCMDeviceId(final Activity activity, final Context _context, final Object TAG, final RequestQueue requestQueue, final String userId, final String userType, final String deviceId) {

        try {
            // Fetches the FCM token asynchronously; both listeners are scoped to the activity, so
            // they are dropped if it stops first.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String fcmRegistrationKey = instanceIdResult.getToken();

                            // An empty or blank token is treated like an unavailable Play services
                            // and only logged, so no registration or login check follows.
                            if (fcmRegistrationKey.trim().isEmpty()) {
                                Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                            } else {
                                sendDeviceIdToServer(activity, _context, TAG, requestQueue, userId, userType, deviceId, fcmRegistrationKey);
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                        }
                    });
        } catch (Exception ex) {
        }

    }

    /**
     * Registers a changed FCM token with the server, or skips straight to the login check when the
     * token equals the stored deviceId. Example: stored "a", new "b" sends deviceId "b" and
     * oldDeviceId "a", then stores "b".
     */
    public static void sendDeviceIdToServer(final Activity activity, final Context _context, final Object TAG, final RequestQueue requestQueue, final String userId, final String userType, final String deviceId, final String fcmRegistrationKey) {
        try {
            String url = "https://shop.example/AdminHome/CustomerDeviceInsert";

            // A null or empty key does nothing at all, not even the login check.
            if (fcmRegistrationKey != null && !fcmRegistrationKey.isEmpty()) {
                // An unchanged token needs no re-registration; the login check uses the key, which
                // here equals deviceId.
                if (fcmRegistrationKey.equals(deviceId)) {
                    checkForLoginExpired(activity, _context, TAG, requestQueue, userId, userType, fcmRegistrationKey);
                } else {
                    int versionCode = 0;
                    try {
                        versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    JSONObject params = new JSONObject();
                    params.put("userId", userId);
                    params.put("userType", Constants.getUserTypeValue(userType));
                    params.put("deviceId", fcmRegistrationKey);
                    // The old id is sent alongside the new one so the server can replace the
                    // earlier registration.
                    params.put("oldDeviceId", deviceId);
                    params.put("version", versionCode);
                    params.put("AppType", "MarginFreeMedicines");

                    JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any parsed response, whatever its success value, stores the new key,
                            // and then the login check runs with it. Network errors do neither, so
                            // the next call retries the registration.
                            new SessionManager(_context).updateFCMKey(fcmRegistrationKey);
                            checkForLoginExpired(activity, _context, TAG, requestQueue, userId, userType, fcmRegistrationKey);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    jsonObjectRequest.setTag(TAG);
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            20000,
                            3,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(jsonObjectRequest);
                }
            }

        } catch (JSONException ex) {
        }
    }

    /**
     * Rebuilds one slider from a JSON array of offers. A null slider is skipped. Short banners
     * link to a supplier search, and other slides open the offer popup.
     */
    private static void setupSlider(final Activity activity, Context _context, JSONArray slideList, SliderLayout mSlider, final boolean isShortBanner) {
        if (mSlider != null) {
            try {
                // Stopping and clearing first makes a reload replace the old slides instead of
                // appending to them.
                mSlider.stopAutoCycle();
                mSlider.removeAllSliders();

                mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mSlider.setCustomAnimation(new MyDescriptionAnimation());

                // The short banner stacks its slides and holds each for 25000 ms; the offer slider
                // uses an accordion transition every 4000 ms.
                if (isShortBanner) {
                    mSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                    mSlider.setDuration(25000);
                } else {
                    mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    mSlider.setDuration(4000);
                }

                RequestOptions requestOptions = new RequestOptions().centerCrop();

                // A JSONException on any item, such as a missing images key, ends the loop in the
                // catch below. Slides added so far stay, but auto cycling is not restarted.
                for (int i = 0; i < slideList.length(); i++) {
                    // Declared final so each slide's click listener keeps its own record.
                    final JSONObject jo = slideList.getJSONObject(i);

                    TextSliderView textSliderView = new TextSliderView(_context);
                    textSliderView
                            .image(jo.getString("images"))
                            .setRequestOption(requestOptions)
                            .setProgressBarVisible(false)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    // Short-banner clicks read searchKey from the captured record,
                                    // not from the slide bundle.
                                    if (isShortBanner) {
                                        try {
                                            //Go to supplier page with search key
                                            Bundle args = new Bundle();
                                            args.putBoolean("searchFlag", true);
                                            args.putString("searchKey", jo.getString("searchKey"));
                                            ((OnFragmentInteractionListener) activity).onLoadPage(R.id.nav_supplier, args);
                                        } catch (JSONException e) {

                                        }
                                    } else {
                                        // The listener runs only on click, after the bundle below
                                        // has been filled. Missing keys fall back to empty
                                        // strings.
                                        String title = slider.getBundle().getString("title", "");
                                        String description = slider.getBundle().getString("description", "");
                                        String shortDescription = slider.getBundle().getString("shortDescription", "");
                                        String imgPath = slider.getBundle().getString("imagePath", "");

                                        initiateOfferPopupWindow(activity, false, title, description, shortDescription, imgPath);
                                    }
                                }
                            });

                    //add your extra information
                    textSliderView.bundle(new Bundle());

                    // Short banners keep only image and search key; offer slides store the fields
                    // the popup needs, reading the shotDesc key as the short description.
                    if (isShortBanner) {
                        textSliderView.getBundle().putString("imagePath", jo.getString("images"));
                        textSliderView.getBundle().putString("searchKey", jo.getString("searchKey"));
                    } else {
                        textSliderView.getBundle().putString("title", jo.getString("stockistName"));
                        textSliderView.getBundle().putString("description", jo.getString("description"));
                        textSliderView.getBundle().putString("shortDescription", jo.getString("shotDesc"));
                        textSliderView.getBundle().putString("imagePath", jo.getString("images"));
                    }

                    mSlider.addSlider(textSliderView);
                }

                // Restarts cycling only after every slide was added successfully.
                mSlider.startAutoCycle();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Loads the offer and home-banner slides in one request and hides the optional spinner on
     * every outcome: success, success false, parse error, network error or request build failure.
     */
    public static void loadSliderImages(final Activity activity, final Context _context, Object TAG, final RequestQueue requestQueue, final SliderLayout mSlider, final SliderLayout mHomeBannerSlider, final SpinKitView sliderSpinKit, final String userId, final String userType, final String districtId) {
        try {

            String url = "https://shop.example/AdminHome/GetOfferForMob";

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            // Unlike the other requests, the user type is sent as given, without Constants
            // mapping, and no version code is included.
            params.put("userType", userType);
            params.put("districtId", districtId);
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray slideList;

                    try {
                        // With success false, neither slider is touched, so any slides from an
                        // earlier load stay.
                        if (response.getBoolean("success")) {
                            slideList = response.getJSONArray("oList");
                            // oList fills the offer slider and oListBanner fills the home banner
                            // slider. setupSlider handles its own item errors, but a missing or
                            // null oListBanner throws here after the offer slider is already built.
                            setupSlider(activity, _context, slideList, mSlider, false);

                            slideList = response.getJSONArray("oListBanner");
                            setupSlider(activity, _context, slideList, mHomeBannerSlider, true);

                            // On success, the spinner is hidden only after both sliders were set
                            // up.
                            if (sliderSpinKit != null) {
                                sliderSpinKit.setVisibility(View.GONE);
                            }
                        } else {
                            if (sliderSpinKit != null) {
                                sliderSpinKit.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException ex) {
                        if (sliderSpinKit != null) {
                            sliderSpinKit.setVisibility(View.GONE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (sliderSpinKit != null) {
                        sliderSpinKit.setVisibility(View.GONE);
                    }
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            if (sliderSpinKit != null) {
                sliderSpinKit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a full-screen focusable popup with an offer image, title and description, closed by
     * either the close icon or the cancel button. Failures are only logged.
     */
    public static void initiateOfferPopupWindow(Activity activity, boolean isMyMenu, String title, String description, String shortDescription, String url) {
        try {
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.customer_base_popup_offer_view, (ViewGroup) activity.findViewById(R.id.viewOfferPopup));
            // Each call creates a new popup that is kept only by the two close listeners; nothing
            // blocks opening several.
            final PopupWindow pw = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center
            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

            // Set after showing, so it only affects touches handled once the popup updates.
            pw.setOutsideTouchable(true);

            Button cancelOfferButton = (Button) layout.findViewById(R.id.cancelOfferButton);
            ImageView mPopupClose = (ImageView) layout.findViewById(R.id.offerPopupClose);
            ImageView mImage = (ImageView) layout.findViewById(R.id.menuLargeImage);
            TextView mTitle = (TextView) layout.findViewById(R.id.displayTitle);
            TextView mDescription = (TextView) layout.findViewById(R.id.displayDescription);

            //Loading image
            Glide.with(layout)
                    .load(url)
                    .apply(new RequestOptions().placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                    .into(mImage);

            mTitle.setText(title);
            mDescription.setText(description);

            mPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pw.dismiss();
                }
            });

            cancelOfferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pw.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the plus, search and bell flags from the server, updates title, plan days and
     * menu, then routes by requestTypeFrom. For example, nav_pending_order without plus access
     * opens nav_payment_notification with imageType "Pending Orders".
     */
    public static void checkPlusUserFromServer(final OnFragmentInteractionListener listener, final Activity activity, final Context _context, final Object TAG, final RequestQueue requestQueue, final String userId, final String userType, final int requestTypeFrom) {
        try {
            String url = "https://shop.example/AdminHome/IsPlus";
            int versionCode = 0;
            try {
                versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("userType", Constants.getUserTypeValue(userType));
            params.put("version", versionCode);
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // When success is false, the stored flags keep their earlier values, and
                        // the routing below decides from those.
                        if (response.getBoolean("success")) {
                            //Setting plus access
                            new SessionManager(_context).putIsPlusAccess(response.getBoolean("isPlus"));
                            // The flags are stored one by one, so a missing later key leaves the
                            // earlier ones saved and skips everything after it, including the
                            // routing.
                            new SessionManager(_context).putIsSearchEnabled(response.getBoolean("isSearchEnabled"));
                            new SessionManager(_context).putIsBellNotification(response.getBoolean("isBellNotification"));

                            enablePlusAppTitle(activity, _context);

                            // subscriptionDays is read as a string. If it is missing, the menu
                            // refresh and the routing are both skipped.
                            checkRemainingDays(activity, response.getString("subscriptionDays"));

                            enableBellIconMenu(activity, _context);
                        }

                        // The routing runs whatever success was. A value of 0 only refreshes the
                        // title, nav_dashboard always reloads the dashboard, and the other ids
                        // open the payment page only when the relevant session flag is off.
                        if (requestTypeFrom == 0) {
                            enablePlusAppTitle(activity, _context);
                        } else if (requestTypeFrom == R.id.nav_dashboard) {
                            // A null listener here throws; callers routing to a page must pass
                            // one.
                            listener.onLoadPage(R.id.nav_dashboard, null);
                        } else if (requestTypeFrom == R.id.nav_supplier) {
                            // The supplier page is gated by the search flag, while pending and
                            // customer orders below are gated by plus access.
                            if (!new SessionManager(_context).isSearchEnabled()) {
                                Bundle args = new Bundle();
                                args.putString("imageType", "Search Products");
                                listener.onLoadPage(R.id.nav_payment_notification, args);
                            }
                        } else if (requestTypeFrom == R.id.nav_pending_order) {
                            if (!new SessionManager(_context).isHavePlusAccess()) {
                                Bundle args = new Bundle();
                                args.putString("imageType", "Pending Orders");
                                listener.onLoadPage(R.id.nav_payment_notification, args);
                            }
                        } else if (requestTypeFrom == R.id.nav_customer_order) {
                            if (!new SessionManager(_context).isHavePlusAccess()) {
                                Bundle args = new Bundle();
                                args.putString("imageType", "Prescription");
                                listener.onLoadPage(R.id.nav_payment_notification, args);
                            }
                        }

                    } catch (JSONException e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {

        }
    }

    /**
     * Sets the activity title from HTML chosen by the stored plus flag; Html.fromHtml turns the
     * font colour tags into styled text.
     */
    public static void enablePlusAppTitle(Activity activity, Context _context) {
        if (new SessionManager(_context).isHavePlusAccess()) {
            String displayText = "<h6><font color='#ffffff'>Margin Free Medicines</font><font color='#E7D10A'></font></h6>";

            activity.setTitle(Html.fromHtml(displayText));
        } else {
            String displayText = "<h6><font color='#ffffff'>Margin Free Medicines</font></h6>";
            activity.setTitle(Html.fromHtml(displayText));
        }
    }

    /**
     * Invalidating the options menu makes the activity rebuild it, so menu code can pick up the
     * bell flag stored just before.
     */
    public static void enableBellIconMenu(Activity activity, Context _context) {
        activity.invalidateOptionsMenu();
    }

    /**
     * Writes the remaining subscription days into the first child of the plan item's action view.
     * Any missing navigation view, item or unexpected view type is caught and ignored, leaving the
     * text unchanged.
     */
    public static void checkRemainingDays(Activity activity, String subscriptionDays) {
        try {
            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view_retailer);
            TextView planDaysMenu = (TextView) ((LinearLayout) navigationView.getMenu().findItem(R.id.nav_payment_plan)
                    .getActionView()).getChildAt(0);

            planDaysMenu.setText(subscriptionDays);
        } catch (Exception ex) {

        }
    }

    /**
     * Reports a completed payment to the server, then re-checks plus status, routing to the
     * dashboard on success.
     */
    public static void savePaymentInfoToServer(final OnFragmentInteractionListener mListener, final Activity activity, final Context _context, final Object TAG, final RequestQueue requestQueue, final HashMap<String, String> mUserDetails, final String razorPaymentId, final UPI upi) {
        try {
            String url = "https://shop.example/RetailerHome/GetPaymentDetails";
            int versionCode = 0;
            try {
                versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject params = new JSONObject();
            params.put("userId", mUserDetails.get("Id"));
            params.put("userType", Constants.getUserTypeValue(mUserDetails.get("userType")));
            params.put("version", versionCode);
            // Plan name, amount and merchant order id come from the UPI object; the payment id
            // passed in is sent as transactionId.
            params.put("planName", upi.getPlanName());
            params.put("amount", upi.getTransactionAmount());
            params.put("transactionId", razorPaymentId);
            params.put("merchantOrderId", upi.getTransactionCode());
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On success, the plus check refreshes the session flags and, through
                        // requestTypeFrom nav_dashboard, always reloads the dashboard. Otherwise
                        // nothing follows besides logging of errors.
                        if (response.getBoolean("success")) {

                            checkPlusUserFromServer(mListener, activity, _context, TAG, requestQueue, mUserDetails.get("Id"), mUserDetails.get("userType"), R.id.nav_dashboard);
                        }
                    } catch (JSONException e) {
                        Log.e("error", e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("error", String.valueOf(error.getMessage()));
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Opens a full-screen notification popup backed by an initially empty adapter, starts the
     * first load, and lets swipe-to-refresh clear and reload the list.
     */
    public static void initiateBellNotificationPopupWindow(final OnFragmentInteractionListener mListener, final FragmentActivity activity, final Context _context, final Object TAG, final RequestQueue requestQueue, final String userId, final String userType, final String deviceId) {
        try {
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.bell_notification_popup, (ViewGroup) activity.findViewById(R.id.bellNotificationPopup));

            // The popup is not stored anywhere; each call opens a new one.
            final PopupWindow pw = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
            pw.setOutsideTouchable(true);
            // display the popup at the bottom end
            pw.showAtLocation(layout, Gravity.BOTTOM | Gravity.END, 0, 0);

            final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);
            RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.notificationList);
            final SpinKitView progressLoader = (SpinKitView) layout.findViewById(R.id.progressLoader);
            final TextView emptyMessage = (TextView) layout.findViewById(R.id.emptyText);

            // The adapter starts from an empty list and is filled only by
            // loadBellNotificationFromServer.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(_context));

            ArrayList<BellNotification> notifications = new ArrayList<>();

            final BellNotificationRecyclerViewAdapter mAdapter = new BellNotificationRecyclerViewAdapter(activity, notifications, mListener);
            mRecyclerView.setAdapter(mAdapter);

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The adapter is cleared before reloading because a successful load appends
                    // with addAll rather than replacing.
                    swipeContainer.setRefreshing(true);
                    progressLoader.setVisibility(View.VISIBLE);

                    //Remove all items from recycler list
                    mAdapter.clear();
                    //Load Bell Notifications
                    loadBellNotificationFromServer(activity, _context, TAG, requestQueue, userId, userType, deviceId, swipeContainer, mAdapter, progressLoader, emptyMessage);
                }
            });

            // The first load shows only the loader, not the swipe spinner;
            // changeNotificationPopupProgress hides whichever is active.
            progressLoader.setVisibility(View.VISIBLE);
            loadBellNotificationFromServer(activity, _context, TAG, requestQueue, userId, userType, deviceId, swipeContainer, mAdapter, progressLoader, emptyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any loading state, then shows the given message when error is true or hides the message
     * view when it is false.
     */
    private static void changeNotificationPopupProgress(boolean error, SwipeRefreshLayout swipeContainer, SpinKitView progressLoader, TextView emptyMessage, String message) {
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }

        progressLoader.setVisibility(View.GONE);

        if (error) {
            // A null message is shown as an empty string, so the view becomes visible but blank.
            if (message == null) {
                message = "";
            }
            emptyMessage.setText(message);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches notifications for the user and device, appends them to the adapter, and reports
     * every outcome through changeNotificationPopupProgress so the loaders always stop.
     */
    private static void loadBellNotificationFromServer(final Activity activity, final Context _context, Object TAG, final RequestQueue requestQueue, final String userId, final String userType, final String deviceId, final SwipeRefreshLayout swipeContainer, final BellNotificationRecyclerViewAdapter mAdapter, final SpinKitView progressLoader, final TextView emptyMessage) {

        try {
            String url = "https://shop.example/AdminHome/GetNotification";
            int versionCode = 0;
            try {
                versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("userType", Constants.getUserTypeValue(userType));
            params.put("deviceId", deviceId);
            params.put("version", versionCode);
            params.put("AppType", "MarginFreeMedicines");

            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(_context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray notificationList;

                    try {
                        if (response.getBoolean("success")) {
                            // optJSONArray yields null for a missing or non-array oList instead of
                            // throwing, which leads to the empty message below.
                            notificationList = response.optJSONArray("oList");

                            // An empty or null oList, success=false or a parse error shows "No
                            // Notifications..". Only a network error or a failure to build the
                            // request shows "Error Occured..".
                            if (notificationList != null && notificationList.length() != 0) {
                                // The whole list is parsed before anything is added, so a bad
                                // record adds none of them and the catch shows the empty message.
                                List<BellNotification> notifications = loadBellNotification(notificationList);

                                mAdapter.addAll(notifications);

                                changeNotificationPopupProgress(false, swipeContainer, progressLoader, emptyMessage, "");
                            } else {
                                changeNotificationPopupProgress(true, swipeContainer, progressLoader, emptyMessage, "No Notifications..");
                            }
                        } else {
                            changeNotificationPopupProgress(true, swipeContainer, progressLoader, emptyMessage, "No Notifications..");
                        }
                    } catch (JSONException e) {
                        changeNotificationPopupProgress(true, swipeContainer, progressLoader, emptyMessage, "No Notifications..");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    changeNotificationPopupProgress(true, swipeContainer, progressLoader, emptyMessage, "Error Occured..");
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException ex) {
            changeNotificationPopupProgress(true, swipeContainer, progressLoader, emptyMessage, "Error Occured..");
        }
    }

    /**
     * Converts each record into a BellNotification from shotDesc, description and imgPath, in
     * array order. Any record missing one of these keys throws, and the caller handles the
     * exception.
     */
    private static List<BellNotification> loadBellNotification(JSONArray notificationList) throws JSONException {
        List<BellNotification> notifications = new ArrayList<>();

        for (int i = 0; i < notificationList.length(); ++i) {
            JSONObject rec = notificationList.getJSONObject(i);
            notifications.add(new BellNotification(rec.getString("shotDesc"), rec.getString("description"), rec.getString("imgPath")));
        }

        return notifications;
    }
}
