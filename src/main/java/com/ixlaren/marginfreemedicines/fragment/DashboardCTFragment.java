/*
 * Runs the customer dashboard: a location autocomplete, a supplier search that opens
 * SupplierSearchCTFragment with or without the picked location, a QR scanner launch, and call and
 * chat support buttons. initiateSetUp creates the request queue, runs the login-expiry check on it
 * and sets the click handlers, after which initiateLocationListAutoComplete wires the location
 * field whose pick is kept in selectedLocation. Both support buttons go through loadContactInfo,
 * which fetches the support number from the server and opens either the dialer or a chat link with
 * it. onDetach cancels the dialog and the requests tagged with TAG and stops the queue.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.StartScanQRActivity;
import com.ixlaren.marginfreemedicines.adapter.LocationAutoCompleteAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.CommonFunction;
import com.ixlaren.marginfreemedicines.custom.DelayAutoCompleteTextView;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Location;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardCTFragment extends Fragment{

    /**
     * Set on the contact request and passed with the queue to the login-expiry check, so onDetach
     * can cancel by this one tag.
     */
    private static final Object TAG = new Object();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments in onCreate; 1 when there are none.
     */
    private int mColumnCount = 1;
    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    SessionManager session;
    ProgressDialog pd;
    RequestQueue requestQueue;
    DelayAutoCompleteTextView locationListTextView;
    /**
     * The suggestion last picked from the list; null until the first pick.
     */
    Location selectedLocation;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DashboardCTFragment() {
    }

    /**
     * Stores only a column count; this screen reads no other argument.
     */
    @SuppressWarnings("unused")
    public static DashboardCTFragment newInstance(int columnCount) {
        DashboardCTFragment fragment = new DashboardCTFragment();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Setup runs before the autocomplete field is looked up; the search button handler reads
        // locationListTextView only when tapped, after both calls have run.
        initiateSetUp();
        initiateLocationListAutoComplete();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_customer, container, false);

        return view;
    }


    private void initiateLocationListAutoComplete() {
        locationListTextView = (DelayAutoCompleteTextView) getView().findViewById(R.id.locationListTextView);
        // Suggestions are requested from the first typed character.
        locationListTextView.setThreshold(1);
        locationListTextView.setAdapter(new LocationAutoCompleteAdapter(getActivity()));

        // The progress bar in the layout is handed to the custom field as its loading indicator.
        locationListTextView.setLoadingIndicator(
                (ProgressBar) getView().findViewById(R.id.locationlist_loading_indicator));

        locationListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // selectedLocation changes only when a suggestion is picked. The search button
                // takes it only while the text still shows it.
                selectedLocation = (Location) parent.getItemAtPosition(position);
                // Writing the exact location back makes the field's text equal to
                // selectedLocation, which the search button checks later.
                locationListTextView.setText(selectedLocation.getExactLocation());
            }
        });
        locationListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard of the currently focused view when nothing is selected.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        });

    }


    private void initiateSetUp() {
        //get session reference
        session = new SessionManager(getActivity());
        //Check login session
        session.checkLogin();
        //Get User details
        final HashMap<String, String> userData = session.getUserDetails();
        //Create request queue for network calls, one for this fragment's life
        if (requestQueue == null) {
            // The queue is built once per fragment instance; loadContactInfo reuses it.
            requestQueue = Volley.newRequestQueue(getContext());
        }

        //Check for login expired
        CommonFunction.checkForLoginExpired(getActivity(), getContext(), TAG, requestQueue, userData.get("Id"),
                userData.get("userType"), userData.get("fcmRegistration"));

        // The login-expiry check above and loadContactInfo use this queue and the shared TAG.
        getView().findViewById(R.id.scanQRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the QR scanning activity with a fade in and out.
                Intent intent =new Intent(getActivity(), StartScanQRActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition( R.anim.fade_in, R.anim.fade_out);
            }
        });

        getView().findViewById(R.id.CallCustomerSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call server to get contact info
                loadContactInfo(true, userData.get("Id"));
            }
        });

        getView().findViewById(R.id.ChatCustomerSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lookup as the call button, but false makes it open the chat link.
                loadContactInfo(false, userData.get("Id"));
            }
        });

        getView().findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open supplier search without a location
                Fragment fragment = new SupplierSearchCTFragment();
                //Insert data into fragment
                Bundle args = new Bundle();
                // false tells the search screen that no location is given; no location keys are
                // added.
                args.putBoolean("searchLocationFlag", false);
                fragment.setArguments(args);
                //Switch fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the content container and puts the transaction on the back stack under
                // the class name, so Back returns to this dashboard.
                fragmentTransaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });

        getView().findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A location must have been picked from the suggestions; typed text alone is not
                // enough, and text edited after the pick no longer matches it.
                if (selectedLocation == null || !selectedLocation.getExactLocation().equals(locationListTextView.getText().toString())){
                    // For example, after picking "A" and then typing "Ab", the text no longer
                    // equals "A" and this toast shows.
                    Toast.makeText(getActivity(), "Please select a Location", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Fragment fragment = new SupplierSearchCTFragment();
                    //Insert data into fragment
                    Bundle args = new Bundle();
                    args.putBoolean("searchLocationFlag", true);
                    // Passes the picked suggestion's exact location and district along with the
                    // flag.
                    args.putString("exactLocation", selectedLocation.getExactLocation());
                    args.putString("district", selectedLocation.getDistrict());
                    fragment.setArguments(args);
                    //Switch fragment
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
                    fragmentTransaction.addToBackStack(fragment.getClass().getName());
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commit();
                }
            }
        });

    }


    //Function to load contact info from server
    public void loadContactInfo(final boolean fromCallButton, final String userId) {

        // One dialog per tap; each path of the request below ends by dismissing it.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");

        try {
            final JSONObject jsonData = new JSONObject();
            // Request body: user id and a fixed app type.
            jsonData.put("userId", userId);
            jsonData.put("AppType", "MarginFreeMedicines");

            // Creates the queue if this runs before initiateSetUp has built it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this.getContext());
            }

            // POSTs jsonData, with up to 3 retries under the policy set below; each retry doubles
            // the timeout, starting from 20 s.
            JsonObjectRequest jsonObjectRequest = new AppJsonObjectRequest(this.getContext(),
                    Request.Method.POST, "https://pharmacy.example/AdminHome/GetContact", jsonData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // A false "success" gives the no-data toast; a missing one throws
                                // and gives the loading-data toast.
                                if (response.getBoolean("success")) {
                                    JSONArray oList = response.optJSONArray("oList");

                                    // optJSONArray gives null for a missing or non-array "oList";
                                    // that case and an empty array both give the no-data toast.
                                    if (oList == null || oList.length() == 0) { //Data empty
                                        //toast message
                                        Toast.makeText(getActivity(), "No Data Available...", Toast.LENGTH_SHORT).show();
                                        pd.dismiss();
                                    } else {
                                        // Dismissed before the dialer or chat app is started.
                                        pd.dismiss();
                                        //Copy data for selected record
                                        String mobile = oList.getJSONObject(0).getString("header");

                                        // The number is the "header" field of the first row; the
                                        // button's flag picks dialer or chat.
                                        if (fromCallButton) {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; the user places the call, so no call
                                            // permission is needed. fromParts encodes the number
                                            // as the URI's scheme-specific part.
                                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",mobile, null));
                                            startActivity(dialIntent);
                                        } else {
                                            //Open Whatsapp chat window
                                            String url = "https://api.whatsapp.com/send?phone="+ mobile +"&text=";
                                            // The link carries the number and an empty message
                                            // text.
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            // Restricting the intent to the chat app's package
                                            // means a device without it throws
                                            // ActivityNotFoundException, caught below as a toast.
                                            i.setPackage("com.whatsapp");
                                            i.setData(Uri.parse(url));
                                            // NEW_TASK starts the chat app in its own task.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(i);
                                            }catch (ActivityNotFoundException e){
                                                Toast.makeText(getActivity(), "Whatsapp not available...", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                } else {
                                    //Show error message
                                    Toast.makeText(getActivity(), "No Data Available...", Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, a missing "success", or a first row without
                                // "header".
                                Toast.makeText(getActivity(), "Error in Loading data...", Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Called after the retries are used up or on an error Volley does not
                            // retry.
                            Toast.makeText(getActivity(), "Network Error Occurred...", Toast.LENGTH_SHORT).show();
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
            // Reached only if building the request body throws.
            Toast.makeText(getActivity(), "System Error Occurred...", Toast.LENGTH_SHORT).show();
            pd.dismiss();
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A late answer would find no activity.
        if (pd != null) {
            pd.cancel();
        }
        // Cancels everything tagged with TAG on this queue, then halts its cache and network
        // dispatchers.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }


}
