package com.ixlaren.marginfreemedicines.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CustomerViewOrderCTFragment extends Fragment implements OnListFragmentInteractionListener {

    /**
     * Argument key for the column count; newInstance writes it and onCreate reads it into
     * mColumnCount, which stays 1 when no arguments are set.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * Built by createAdapter from the response's oList; only element 0 feeds the screen and the
     * payment fields.
     */
    List<Order> orderList;
    SessionManager session;
    /**
     * Session map read once in onViewCreated; its "Id" and "userType" values are sent with both
     * the order load and the payment save.
     */
    private HashMap<String,String> userData;
    /**
     * Single dialog field shared by both requests; each request replaces it, and the lifecycle
     * methods cancel whichever one is current.
     */
    ProgressDialog pd;
    /**
     * A private object used as the tag on every request, so cancelAll(TAG) removes only the
     * requests this fragment queued.
     */
    private static final Object TAG = new Object();
    RequestQueue requestQueue;
    Button downloadButton;
    View emptyView;
    TextView emptyViewText;
    /**
     * Order number taken from the arguments in onViewCreated and sent again when the payment
     * result is saved.
     */
    private String orderNo;
    /**
     * Payee id, payee name and amount for the UPI link; they stay empty until createAdapter runs
     * on a non-empty order list, so an early tap on the payment button shows the "not found"
     * toast.
     */
    String payId = "";
    String retailerName = "";
    String totalAmount = "";
    /**
     * The payment intent is limited to this package, so no other UPI app is offered.
     */
    final String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    /**
     * Ties the launch of the payment intent to its case in onActivityResult.
     */
    final int GOOGLE_PAY_REQUEST_CODE = 123;
    SpinKitView spinKit;
    ImageView imageView;
    /**
     * Filled from the response's "imgPath"; the download button acts only once it is non-empty.
     */
    String imagePath = "";
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerViewOrderCTFragment() {
    }

    /**
     * Only the column count is put in the bundle, yet onViewCreated also reads an "orderNo" string
     * from these arguments, so a caller must add that key as well.
     */
    @SuppressWarnings("unused")
    public static CustomerViewOrderCTFragment newInstance(int columnCount) {
        CustomerViewOrderCTFragment fragment = new CustomerViewOrderCTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view  = inflater.inflate(R.layout.fragment_customer_order_view_customer_screen, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the host call onPrepareOptionsMenu, whose empty body leaves the menu as it is.
        setHasOptionsMenu(true);

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        // Collapses the host's app bar with animation so the order details get the screen.
        appBarLayout.setExpanded(false, true);

        session = new SessionManager(getActivity());

        session.checkLogin();

        userData = session.getUserDetails();

        // Needs non-null arguments; if the key is absent, a null order number is sent in the
        // request body.
        orderNo = getArguments().getString("orderNo");

        // The request starts before the view fields below are looked up. Volley delivers its
        // answer on the main thread, so no response callback can run until this method has
        // returned and those fields are set.
        loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);

        downloadButton = (Button) getView().findViewById(R.id.downloadButton);

        emptyView =  getView().findViewById(R.id.emptyDataLayout);

        emptyViewText =  (TextView) getView().findViewById(R.id.emptyDataText);

        imageView = (ImageView) getView().findViewById(R.id.showImageView);

        spinKit = (SpinKitView) getView().findViewById(R.id.spin_kit);
        // Spinner stays up until Glide reports ready or failed, or until processScreen is called
        // with false.
        spinKit.setVisibility(View.VISIBLE);


        // The empty-state layout doubles as a retry: a tap shows the spinner again and repeats the
        // same load with the order number read fresh from the arguments.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinKit.setVisibility(View.VISIBLE);

                String orderNo = getArguments().getString("orderNo");

                loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The path is empty until a load succeeds, so a tap before that does nothing;
                    // any exception from parsing or the download helper becomes a toast.
                    if(imagePath != null && !imagePath.isEmpty()) {

                        Uri uri = Uri.parse(imagePath);

                        Constants.downloadManger(getActivity(),uri,"Margin Free Medicines Image");
                    }
                }
                catch (Exception ex){
                    Toast.makeText(getActivity(), "Unable to download...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        getView().findViewById(R.id.paymentActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(payId != null && !payId.isEmpty()) {

                    Uri uri =
                            new Uri.Builder()
                                    .scheme("upi")
                                    .authority("pay")
                                    .appendQueryParameter("pa", payId)
                                    .appendQueryParameter("pn", retailerName)
                                    .appendQueryParameter("tn","")
                                    .appendQueryParameter("am", totalAmount)
                                    .appendQueryParameter("cu", "INR")
                                    .build();
                    try {
                        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                        upiPayIntent.setData(uri);
                        // With the package fixed, a device without that app makes the launch
                        // throw, which the catch turns into the "Unable to initiate Payment"
                        // toast.
                        upiPayIntent.setPackage(GOOGLE_PAY_PACKAGE_NAME);
                        // Launched from the host activity rather than the fragment, so the result
                        // is delivered to that activity's onActivityResult with request code 123.
                        getActivity().startActivityForResult(upiPayIntent, GOOGLE_PAY_REQUEST_CODE);
                    }
                    catch (Exception ex){
                        Toast.makeText(getActivity(), "Unable to initiate Payment...", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    Toast.makeText(getActivity(), "Merchant Google Pay Id not found...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){

    }

    /**
     * With true it only hides the empty layout and leaves the spinner for Glide's callbacks to
     * stop. With false it shows the message in place of the content.
     */
    private void processScreen(boolean flag,String emptyMsg){
        if(flag){
            emptyView.setVisibility(View.GONE);
        }
        else{
            // No image comes with a failed load, so its spinner stops here.
            spinKit.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(emptyMsg);
        }
    }

    /**
     * Shows a blocking dialog, builds the JSON body and queues a POST. Every outcome, whether
     * success, empty list, unsuccessful flag, parse error, network error or a body-building error,
     * ends with processScreen and a dismiss of the dialog.
     */
    public void loadViewOrderData(final String customerId,final String customerType,final String orderNo) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");

        try {
            JSONObject postData = new JSONObject();
            postData.put("userId",customerId);
            postData.put("custtype", customerType);
            postData.put("orderNo",orderNo);
            postData.put("AppType", "MarginFreeMedicines");

            // The queue is created on first use and reused by saveTransactionDataToServer.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            String url = "https://pharmacy-backend.example/RetailerHome/GetCustomerOrderDetails";

            JsonObjectRequest req = new AppJsonObjectRequest(getContext(),Request.Method.POST, url, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // A missing "success" key throws JSONException, which the catch
                                // below reports as "Error in Loading data...".
                                if (response.getBoolean("success")) {

                                    // optJSONArray gives null when "oList" is absent or not an
                                    // array, which the null branch treats as no data.
                                    JSONArray oList = response.optJSONArray("oList");

                                    // getString throws if "imgPath" is missing, which skips both
                                    // the image load and the list handling and goes to the error
                                    // message.
                                    imagePath = response.getString("imgPath");

                                    // The image loads on its own, whatever the list turns out to
                                    // hold. The no_image mipmap serves as both placeholder and
                                    // error image, every cache form is kept on disk, and RGB_565
                                    // decoding uses two bytes per pixel instead of four.
                                    Glide.with(CustomerViewOrderCTFragment.this.getContext())
                                            .load(imagePath)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.mipmap.no_image);

                                                    // Returning false lets Glide still apply the error
                                                    // drawable to the target after this callback has
                                                    // run.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageDrawable(resource);

                                                    return false;
                                                }
                                            })
                                            .apply(RequestOptions.placeholderOf(R.mipmap.no_image)
                                                    .error(R.mipmap.no_image))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                            .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                                            .into(imageView);

                                    // There are three outcomes: a non-empty list fills the screen,
                                    // while an empty or missing list shows "No Data Available...".
                                    if (oList != null) {
                                        if (oList.length() != 0) {
                                            processScreen(true, "No Data Available...");
                                            // A missing key in any entry makes createAdapter
                                            // throw. The line below is then skipped, and the catch
                                            // shows the error and dismisses the dialog instead.
                                            createAdapter(oList);
                                            pd.dismiss();
                                        } else {
                                            processScreen(false, "No Data Available...");
                                            pd.dismiss();
                                        }
                                    } else {
                                        processScreen(false, "No Data Available...");
                                        pd.dismiss();
                                    }

                                } else {
                                    processScreen(false, "No Data Available...");
                                    pd.dismiss();
                                }

                            } catch (JSONException ex) {
                                processScreen(false, "Error in Loading data...");
                                pd.dismiss();

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached after Volley's retries are used up or the server returns an error
                    // status.
                    processScreen(false, "Network Error Occurred...");
                    pd.dismiss();

                }
            });

            req.setTag(TAG);
            // A 20000 ms timeout with 3 retries and Volley's default multiplier of 1. Each retry
            // doubles the timeout, to 40 s, 80 s and then 160 s, so a dead server keeps the dialog
            // up for about five minutes in all.
            req.setRetryPolicy(new DefaultRetryPolicy(20000,3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(req);
        } catch (JSONException ex) {
            processScreen(false, "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Maps each array entry to an Order. Each field is read with getString, so one missing key in
     * any entry throws and no list is returned; numbers are turned into text. The invoice flag is
     * always set to "1", not read from the entry.
     */
    public List<Order> createAdapterValue(JSONArray oList) throws JSONException {

        List<Order> prodList = new ArrayList<>();

        for (int i = 0; i < oList.length(); i++) {

            JSONObject jsonObj = oList.getJSONObject(i);

            Order order = new Order();

            order.setId(jsonObj.getString("id"));
            order.setRetailerId(jsonObj.getString("retailerId"));
            order.setRetailerName(jsonObj.getString("retailername"));
            order.setCustomerId(jsonObj.getString("customerId"));
            order.setCustomerName(jsonObj.getString("customerName"));
            order.setOrderNo(jsonObj.getString("orderNo"));
            order.setOrderType(jsonObj.getString("orderType"));
            order.setOrderDate(jsonObj.getString("orderDate"));
            order.setOrderTime(jsonObj.getString("orderTime"));
            order.setMobile(jsonObj.getString("mobile"));
            order.setRetailerMobile(jsonObj.getString("retailerMobile"));
            order.setStatus(jsonObj.getString("status"));
            order.setCustRemarks(jsonObj.getString("remarks"));
            order.setFileExtension(jsonObj.getString("fileextension"));
            order.setInvoiceFlag("1");
            order.setTotalAmount(jsonObj.getString("totalAmount"));
            order.setGpayId(jsonObj.getString("gpayId"));
            order.setPaymentStatus(jsonObj.getString("paymentStatus"));
            order.setDisclaimer(jsonObj.getString("disclaimer"));
            order.setRetailerRemarks(jsonObj.getString("retailerRemarks"));
            prodList.add(order);
        }
        return prodList;
    }


    /**
     * Uses only the first order; the caller calls it only for a non-empty array, so index 0
     * exists.
     */
    private void createAdapter(JSONArray oList) throws JSONException {

        orderList = createAdapterValue(oList);

        payId = orderList.get(0).getGpayId();
        retailerName = orderList.get(0).getRetailerName();
        // The rounded amount becomes the UPI "am" value, while the bill label below shows the
        // amount text as received.
        totalAmount = Constants.roundStrAmount(orderList.get(0).getTotalAmount()).toPlainString();

        ((TextView) getView().findViewById(R.id.displayShopName)).setText(orderList.get(0).getRetailerName());
        ((TextView) getView().findViewById(R.id.displayShopContact)).setText(orderList.get(0).getRetailerMobile());
        ((TextView) getView().findViewById(R.id.displayOrderDate)).setText(orderList.get(0).getOrderDate() + " / " + orderList.get(0).getOrderTime());
        ((TextView) getView().findViewById(R.id.displayOrderStatus)).setText(orderList.get(0).getStatus());
        ((TextView) getView().findViewById(R.id.displayRemarks)).setText(orderList.get(0).getCustRemarks());

        // The payment button is shown only when the status is "Waiting For Payment", ignoring
        // case, and a Google Pay id is present; every other status hides it.
        if(orderList.get(0).getStatus().equalsIgnoreCase("Order Completed")) {
            getView().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
        }
        else if(orderList.get(0).getStatus().equalsIgnoreCase("Waiting For Payment")) {
            if(orderList.get(0).getGpayId() != null && !orderList.get(0).getGpayId().isEmpty()) {
                getView().findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
            }
            else{
                getView().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            }
        }
        else{
            getView().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
        }

        // A "success" payment status overrides the choice above: the done marker is shown and the
        // payment button is hidden whatever the order status is.
        if(orderList.get(0).getPaymentStatus().equalsIgnoreCase("success")) {
            getView().findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
        }
        else {
            getView().findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
        }
        // Shown as type and number joined by a dash, so orderType "A" with orderNo "17" reads
        // "A-17"; any exception falls back to "Not available".
        try {
            ((TextView) getView().findViewById(R.id.displayOrderNo)).setText(orderList.get(0).getOrderType() + "-" + orderList.get(0).getOrderNo());
        }
        catch (Exception ex){
            ((TextView) getView().findViewById(R.id.displayOrderNo)).setText("Not available");
        }
        // The bill label is shown with its amount only when the amount text is non-empty, and is
        // hidden otherwise.
        try {
            if(orderList.get(0).getTotalAmount() != null && !orderList.get(0).getTotalAmount().isEmpty()) {
                ((TextView) getView().findViewById(R.id.billAmount)).setText("BILL AMOUNT : " + orderList.get(0).getTotalAmount());
                getView().findViewById(R.id.billAmount).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) getView().findViewById(R.id.billAmount)).setText("");
                getView().findViewById(R.id.billAmount).setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ((TextView) getView().findViewById(R.id.billAmount)).setText("Bill is not available...");
            getView().findViewById(R.id.billAmount).setVisibility(View.VISIBLE);
        }
        // Any non-null status makes the download button visible.
        if(orderList.get(0).getStatus() != null){
            downloadButton.setVisibility(View.VISIBLE);

        }
        else{
            downloadButton.setVisibility(View.GONE);
        }
        // Retailer remarks take up space only when there is text to show.
        if(orderList.get(0).getRetailerRemarks() != null && !orderList.get(0).getRetailerRemarks().isEmpty()) {
            getView().findViewById(R.id.retailerRemarks).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.retailerRemarks)).setText(orderList.get(0).getRetailerRemarks());
        }
        else{
            getView().findViewById(R.id.retailerRemarks).setVisibility(View.GONE);
        }

    }


    /**
     * The host must implement the listener interface; any other context makes attaching throw at
     * once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Cancelled Volley requests do not call their listeners, so cancelling by tag keeps late
     * answers from reaching views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The answers fill this view; a new view loads the order again.
        if (pd != null)
            pd.cancel();
        if (requestQueue != null)
            requestQueue.cancelAll(TAG);
    }

    /**
     * Besides cancelling, the queue is stopped because the fragment is leaving its host for good.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (pd != null)
            pd.cancel();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }

    /**
     * The interface callbacks have empty bodies; the fragment implements them only to satisfy
     * OnListFragmentInteractionListener.
     */
    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Stockist stockist) {

    }

    @Override
    public void onListFragmentInteraction(Product product) {

    }

    @Override
    public void onListFragmentInteraction(Order order) {

    }

    @Override
    public void onListFragmentInteraction(String payment) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    /**
     * For the payment request code, RESULT_OK or result code 11 with data passes the app's
     * "response" extra on. No data, or any other result, passes the word "nothing", which the
     * parser treats as a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("main ", "response "+resultCode );
        switch (requestCode) {
            case GOOGLE_PAY_REQUEST_CODE:
                if ((Activity.RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String upiResponse = data.getStringExtra("response");
                        Log.e("UPI", "onActivityResult: " + upiResponse);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(upiResponse);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Log.e("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    //when user simply back without payment
                    Log.e("UPI", "onActivityResult: " + "Return data is null");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }

    /**
     * Needs a connection first, since success triggers a server call. It splits the response on
     * "&" and each piece on "=", compares keys without regard to case, lowercases the Status value
     * and keeps the ApprovalRefNo or txnRef value as given. For example,
     * "Status=SUCCESS&txnRef=R1" leads to a save with reference R1.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (isConnectionAvailable(getActivity())) {
            String str = data.get(0);
            Log.e("UPIPAY", "upiPaymentDataOperation: "+str);
            String paymentCancel = "";
            // A null "response" extra becomes "discard", which has no "=" and so is reported as a
            // cancel.
            if(str == null) str = "discard";
            String status = "";
            String approvalRefNo = "";
            String response[] = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String equalStr[] = response[i].split("=");
                // A piece without a value counts as a cancel; "Status=" also splits into one
                // element, because split drops trailing empty strings.
                if(equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    }
                    else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        approvalRefNo = equalStr[1];
                    }
                }
                else {
                    paymentCancel = "Payment cancelled by user";
                }
            }

            // Success wins even when some other piece set the cancel flag; otherwise a cancel flag
            // gives the cancel toast and anything else gives the failure toast.
            if (status.equals("success")) {
                saveTransactionDataToServer(userData.get("Id"),userData.get("userType"),orderNo,approvalRefNo);
            }
            else if("Payment cancelled by user".equals(paymentCancel)) {
                Toast.makeText(getActivity(), "Payment cancelled by user...", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), "Transaction failed.Please try again...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Internet connection is not available. Please check and try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the customer id, user type, order number and transaction reference. On a success flag
     * it switches the buttons to the paid state; otherwise it restores the payment button so the
     * user can try again.
     */
    private void saveTransactionDataToServer(final String customerId,final String customerType,final String orderNo,final String transactionId) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");

        try {
            JSONObject postData = new JSONObject();
            postData.put("customerId", customerId);
            postData.put("userType",customerType);
            postData.put("orderNo",orderNo);
            postData.put("transactionId",transactionId);
            postData.put("AppType", "MarginFreeMedicines");

            if (requestQueue == null) {
                // Created only if no load has made the shared queue yet.
                requestQueue = Volley.newRequestQueue(getActivity());
            }

            String url = "https://pharmacy-backend.example/Customer/UpdatePaymentStatus";

            JsonObjectRequest req = new AppJsonObjectRequest(getContext(),Request.Method.POST, url, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    // The dialog is closed before reading "msg", so a missing
                                    // message, which throws into the catch below, still leaves it
                                    // closed.
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    getView().findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved...", Toast.LENGTH_SHORT).show();
                                    getView().findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
                                    getView().findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(pd!= null)
                        pd.dismiss();

                    Toast.makeText(getActivity(), "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
                }
            });

            req.setTag(TAG);
            // Same timeout and retry schedule as the order load.
            req.setRetryPolicy(new DefaultRetryPolicy(20000,3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(req);
        } catch (JSONException ex) {
            if(pd!= null)
                pd.dismiss();
            Toast.makeText(getActivity(),"Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and the active network is present,
     * connected and available; no network or no service gives false.
     */
    public static boolean isConnectionAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

}
