/*
 * Shows one customer order to a retailer. onViewCreated posts the logged-in user's id and type and
 * the order number from the fragment arguments. The Volley response then calls processScreen to
 * switch between the details and an empty-state panel, and createAdapter to turn the JSON rows
 * into Order objects and fill the header fields. The order's image is loaded into an ImageView by
 * Glide, which stops the spinner when it finishes. Tapping the empty-state panel repeats the load,
 * and the download button hands the image path kept from the last successful response to
 * Constants.downloadManger. One request queue and the static TAG let onDestroyView and onDetach
 * cancel requests that are still pending.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class CustomerViewOrderRTFragment extends Fragment implements OnListFragmentInteractionListener {

    /**
     * One tag shared by every instance of this class. onDestroyView and onDetach cancel all
     * requests carrying it on this fragment's queue.
     */
    private static final Object TAG = new Object();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments in onCreate; stays 1 when the fragment has none.
     */
    private int mColumnCount = 1;
    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    SessionManager session;
    /**
     * Holds the dialog from the most recent loadViewOrderData call; each path of that call ends by
     * dismissing it.
     */
    ProgressDialog pd;
    RequestQueue requestQueue;
    View emptyView;
    TextView emptyViewText;

    /**
     * Rows of the last response that had rows; createAdapter shows only index 0.
     */
    List<Order> orderList;
    Button downloadButton;
    ImageView imageView;
    /**
     * Replaced by imgPath on each successful response, even one whose order list is empty.
     */
    String imagePath = "";
    /**
     * Visible from onViewCreated or a retry until Glide reports the image or a load ends with no
     * data.
     */
    SpinKitView spinKit;


    //Mandatory Class Functions

    public static CustomerViewOrderRTFragment newInstance(int columnCount) {
        CustomerViewOrderRTFragment fragment = new CustomerViewOrderRTFragment();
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
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_order_view_retailer_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Collapses the host's app bar with animation; the host layout must contain R.id.app_bar.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        appBarLayout.setExpanded(false, true);

        session = new SessionManager(getActivity());
        session.checkLogin();
        final HashMap<String, String> userData = session.getUserDetails();

        // getArguments() must be non-null here. The load starts before the views below are looked
        // up, but Volley delivers its answer on a later main-thread pass, so processScreen and
        // Glide find their views set.
        String orderNo = getArguments().getString("orderNo");
        //initiate server call
        loadViewOrderData(userData.get("Id"), userData.get("userType"), orderNo);

        downloadButton = getView().findViewById(R.id.downloadButton);

        emptyView = getView().findViewById(R.id.emptyDataLayout);
        emptyViewText = getView().findViewById(R.id.emptyDataText);

        imageView = getView().findViewById(R.id.showImageView);
        spinKit = getView().findViewById(R.id.spin_kit);
        // Shown while the first load and its image are pending.
        spinKit.setVisibility(View.VISIBLE);

        // Retries with the same user data and order number, showing the spinner again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinKit.setVisibility(View.VISIBLE);
                String orderNo = getArguments().getString("orderNo");
                //initiate server call
                loadViewOrderData(userData.get("Id"), userData.get("userType"), orderNo);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // imagePath is set only by a successful response. Until then, or when the path
                    // is empty, a tap does nothing, and a failed download says so.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        Uri path = Uri.parse(imagePath);
                        Constants.downloadManger(getActivity(), path, "Margin Free Medicines Image");
                    }
                } catch (Exception e) {
                    // Any exception from parsing the path or from the download helper ends here as
                    // a short toast.
                    Toast.makeText(getActivity(), "Unable to download...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //Function to process view display options
    private void processScreen(boolean data, String message) {
        // On success the message is ignored; only the empty-state panel is hidden. A failed load
        // brings no image, so its spinner stops here.
        if (data) {
            // The spinner keeps running; Glide's listener hides it once the image loads or fails.
            emptyView.setVisibility(View.GONE);
        } else {
            spinKit.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE); //display no data available message
            emptyViewText.setText(message);
        }
    }

    //Function to load view order data from server
    public void loadViewOrderData(final String userId, final String custtype, final String orderNo) {

        // A new dialog on each call; a retry replaces the reference held in pd.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");

        try {
            final JSONObject jsonData = new JSONObject();
            // Request body: user id, user type, order number and a fixed app type.
            jsonData.put("userId", userId);
            jsonData.put("custtype", custtype);
            jsonData.put("orderNo", orderNo);
            jsonData.put("AppType", "MarginFreeMedicines"); //specify app type

            // One queue serves every call; onDetach cancels its requests and stops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this.getContext());
            }

            // POSTs jsonData. Under the retry policy set below, each attempt may wait 20 s and up
            // to 3 retries follow; with the default multiplier of 1 the timeout doubles each time,
            // so 20, 40, 80 and 160 s.
            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(this.getContext(),
                    Request.Method.POST, "https://pharmacy.example/RetailerHome/GetCustomerOrderDetails", jsonData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // getBoolean throws when "success" is missing, which lands in the
                                // catch below with the loading-data message.
                                if (response.getBoolean("success")) {
                                    JSONArray oList = response.optJSONArray("oList");
                                    // imgPath is required on success: a missing key skips
                                    // everything below and reports an error.
                                    String imgPath = response.getString("imgPath");
                                    imagePath = imgPath;

                                    //Set image view using glide
                                    Glide.with(getContext())
                                            .load(imgPath)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.mipmap.no_image);
                                                    // Returning false lets Glide go on and apply its
                                                    // error drawable itself; the listener first stops
                                                    // the spinner.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageDrawable(resource);
                                                    // Returning false lets Glide also set the resource
                                                    // on its target.
                                                    return false;
                                                }
                                            }).apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                            .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                                            .into(imageView);

                                    // optJSONArray gives null when "oList" is missing or not an
                                    // array, so that case and an empty array both count as no
                                    // data.
                                    if (oList == null || oList.length() == 0) { //Data empty
                                        processScreen(false, "No Data Available...");//display no data error message
                                        pd.dismiss();
                                    } else {
                                        //Display Data In Screen
                                        processScreen(true, "No Data Available...");
                                        //Finally Create Layout for View
                                        CustomerViewOrderRTFragment.this.createAdapter(oList);
                                        // Reached only after createAdapter returns; a
                                        // JSONException from a bad row skips it and the catch
                                        // below dismisses instead.
                                        pd.dismiss();
                                    }

                                } else {
                                    processScreen(false, "No Data Available...");//display no data error message
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // Malformed response, a missing "success" or "imgPath", or a
                                // missing field in any row.
                                processScreen(false, "Error in Loading data...");//display system problem error message
                                pd.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Volley calls this after its retries are used up or on an error it
                            // does not retry.
                            processScreen(false, "Network Error Occurred...");//display network error message
                            pd.dismiss();
                        }
                    }
            );

            //add TAG to request
            jsonObjectRequest.setTag(TAG);

            //Add Retry Policy to request
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //call request
            requestQueue.add(jsonObjectRequest);


        } catch (JSONException e) {
            processScreen(false, "System Error Occurred...");
            pd.dismiss();
        }
    }


    //Function to create adapter
    public List<Order> createAdapterValue(JSONArray oList) throws JSONException {
        // One Order per row, in array order; for example a two-row array gives a two-element list.
        List<Order> items = new ArrayList<Order>();
        for (int i = 0; i < oList.length(); i++) {
            // getJSONObject and each getString below throw if a row is not an object or lacks a
            // key, so one bad row fails the whole list; a JSON null value comes back as the text
            // "null".
            JSONObject jrObj = oList.getJSONObject(i);

            Order item = new Order(); //Allocate Memory for New Model
            //copy data for each record
            item.setId(jrObj.getString("id"));
            item.setRetailerId(jrObj.getString("retailerId"));
            item.setRetailerName(jrObj.getString("retailername"));
            item.setCustomerId(jrObj.getString("customerId"));
            item.setCustomerName(jrObj.getString("customerName"));
            item.setOrderNo(jrObj.getString("orderNo"));
            item.setOrderType(jrObj.getString("orderType"));
            item.setOrderDate(jrObj.getString("orderDate"));
            item.setOrderTime(jrObj.getString("orderTime"));
            item.setMobile(jrObj.getString("mobile"));
            item.setStatus(jrObj.getString("status"));
            item.setCustRemarks(jrObj.getString("remarks"));
            item.setFileExtension(jrObj.getString("fileextension"));
            // Set to "1" for every row, whatever the response holds.
            item.setInvoiceFlag("1");
            items.add(item); //Add Model to List
        }

        return items;
    }

    private void createAdapter(JSONArray oList) throws JSONException {
        // Called only with a non-empty array, so index 0 below exists.
        orderList = createAdapterValue(oList);

        TextView customerName = getView().findViewById(R.id.displayCustomerName);
        // Every header field comes from the first row; later rows stay in orderList and are not
        // shown.
        customerName.setText(orderList.get(0).getCustomerName());

        TextView customerContact = getView().findViewById(R.id.displayCustomerContact);
        customerContact.setText(orderList.get(0).getMobile());

        TextView displayOrderDate = getView().findViewById(R.id.displayOrderDate);
        displayOrderDate.setText(orderList.get(0).getOrderDate() + " / " + orderList.get(0).getOrderTime());

        TextView displayOrderStatus = getView().findViewById(R.id.displayOrderStatus);
        displayOrderStatus.setText(orderList.get(0).getStatus());

        TextView displayRemarks = getView().findViewById(R.id.displayRemarks);
        displayRemarks.setText(orderList.get(0).getCustRemarks());

        TextView displayOrderNo = getView().findViewById(R.id.displayOrderNo);
        try {
            // Joins type and number with a hyphen, for example type "RX" and number "42" give
            // "RX-42"; any exception shows the fallback text instead.
            displayOrderNo.setText(orderList.get(0).getOrderType() + "-" + orderList.get(0).getOrderNo());
        } catch (Exception e) {
            displayOrderNo.setText("Not available");
        }

        // The download button's visibility follows the first row's status.
        if (orderList.get(0).getStatus() != null) {
            downloadButton.setVisibility(View.VISIBLE);

        } else {
            downloadButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attach fail with the
        // exception below.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The answers fill this view; a new view loads the order again.
        if (pd != null) pd.cancel();
        if (requestQueue != null) requestQueue.cancelAll(TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancels the dialog and pending requests, then stops the queue's dispatcher threads.
        if (pd != null) pd.cancel();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }


    /**
     * The interface requires these callbacks; each does nothing here.
     */
    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(Product item) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    @Override
    public void onListFragmentInteraction(Stockist item) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(String data) {

    }
}
