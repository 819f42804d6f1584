/*
 * Lets a signed-in retailer build an order for one stockist and submit it. A spinner filled from
 * the server picks the stockist, an autocomplete picks a product, and each product with its
 * quantity is saved to the local cart database through DBHelper. Totals, the cart list and the
 * send button are redrawn from that database after each change, and also when an "updateMessage"
 * local broadcast arrives. Submitting runs as a chain: saveProductData posts the cart in batches,
 * passing the order number from each response into the next call, and confirmOrderAfterSaveProduct
 * then posts the order header and deletes the stockist's local cart on success. Fields such as
 * selectedStock, selectedProduct, payTerms and deliveryType carry state between these steps, so a
 * stockist has to be selected before adding products or sending does anything.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.CreateOrderRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.adapter.ProductAutoCompleteAdapter;
import com.ixlaren.marginfreemedicines.adapter.StockPreLoadAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.DelayAutoCompleteTextView;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.custom.RetailerCommonFunction;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRTFragment extends Fragment implements OnListFragmentInteractionListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Decides the cart list layout in loadProductDataByStockId: 1 or less gives a vertical list,
     * more gives a grid with that many columns. Nothing in this class changes it from 1.
     */
    private int mColumnCount = 1;

    /**
     * Host activity, set in onAttach and cleared in onDetach; handed to each new cart list adapter
     * so row events reach the activity.
     */
    private OnListFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;
    /**
     * One shared tag object, set on every request this fragment queues and passed to
     * RetailerCommonFunction, so these requests can be found together by tag in the queue.
     */
    private static final Object TAG = new Object();

    private EditText addProductCount;
    private ImageView cartButton;
    private TextView totalAmount;
    private TextView totalCount;
    SessionManager session;
    HashMap<String, String> userData;
    private Button sendProductPopupButton;
    private Button addProductButton;
    private Button addProductIcon;
    StockPreLoadAdapter adapter;
    DelayAutoCompleteTextView productListTextView;
    Spinner stockListSpinner;
    ProgressBar stockLoadingIndicator;
    /**
     * Progress dialog shared by all network calls. Each call replaces the reference, and the
     * response, error and JSON-failure paths dismiss whichever dialog is current at that moment.
     */
    ProgressDialog pd;
    /**
     * Created lazily by whichever request method runs first, reused after that, and stopped in
     * onDetach.
     */
    RequestQueue requestQueue;
    /**
     * Kept as a field because both the cancel confirmation and the successful order-header
     * response dismiss it.
     */
    private PopupWindow orderPopup;
    PopupWindow cancelOrderPopup;

    /**
     * Recomputes the amount total, item count and send-button visibility from the database for the
     * selected stockist. It does nothing while no stockist is chosen or once the fragment has no
     * context.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (selectedStock != null ) {
                if (getContext() != null) {
                    totalAmount.setText("Total Amount:  \u20B9 " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())).toPlainString());
                    totalCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");
                    List<Product> prodList = new DBHelper(context).getAllProductByStockId(selectedStock.getStockistId());
                    // The send button is shown only while this stockist has at least one cart row.
                    if (prodList == null || prodList.isEmpty() || prodList.size() == 0) {
                        sendProductPopupButton.setVisibility(View.GONE);
                    } else {
                        sendProductPopupButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    };
    /**
     * Stockist the cart belongs to. It stays null until the spinner reports a choice or a pending
     * order's arguments are applied; the receiver, cart button and add icon do nothing or prompt
     * while it is null.
     */
    Stockist selectedStock = null;
    /**
     * Product picked from the autocomplete. It is cleared after each add and on every list reload,
     * so the next add needs a fresh pick.
     */
    Product selectedProduct = null;
    /**
     * Written by the confirm popup's spinners and read when the order is confirmed; null until a
     * spinner reports a selection.
     */
    String payTerms;
    String deliveryType;
    /**
     * Backing list for the stockist spinner adapter, filled from the server response. It is also
     * searched to find the spinner position of a pending order's stockist.
     */
    List<Stockist> stockistDataList = new ArrayList<>();

    public CreateOrderRTFragment() {
    }

    /**
     * Stores the two strings under the argument keys that onCreate reads back. The pending-order
     * keys read by loadDataFromPendingOrderScreen ("flag", "stockistId" and others) are not set
     * here.
     */
    public static CreateOrderRTFragment newInstance(String param1, String param2) {
        CreateOrderRTFragment fragment = new CreateOrderRTFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the host activity's floating action button while this screen is shown; the
        // activity must contain a view with id fab.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.hide();
        View view = inflater.inflate(R.layout.fragment_create_order_retailer, container, false);
        // Registered here, and unregistered with the view, so that cart changes made elsewhere
        // through the "updateMessage" broadcast update the totals on this screen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("updateMessage"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        session = new SessionManager(getActivity());
        // checkLogin runs before reading user details. The "Id" entry of userData becomes the
        // retailerId sent with both the stockist list request and the order header.
        session.checkLogin();
        userData = session.getUserDetails();
        this.addProductButton = (Button) getView().findViewById(R.id.addProductButton);
        this.sendProductPopupButton = (Button) getView().findViewById(R.id.sendProductPopupBtn);
        this.addProductCount = (EditText) getView().findViewById(R.id.addProductCount);
        this.totalAmount = (TextView) getView().findViewById(R.id.totalAmount);
        this.totalCount = (TextView) getView().findViewById(R.id.totalCount);

        stockLoadingIndicator = (ProgressBar) view.findViewById(R.id.stocklist_loading_indicator);
        stockListSpinner = (Spinner) view.findViewById(R.id.stockListSpinner);
        productListTextView = (DelayAutoCompleteTextView) getView().findViewById(R.id.productTextView);
        addProductIcon = (Button) getView().findViewById(R.id.addProductIcon);
        // Checks the stockist first, then the product. With no stockist it prompts for one; with a
        // stockist but no picked product or empty text it focuses the product field and prompts
        // for a product. Only a full selection reaches performAddAction, and any exception is
        // swallowed.
        addProductIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Stockist stockistData = (Stockist) stockListSpinner.getSelectedItem();
                    if (selectedStock == null || stockistData == null || selectedProduct == null || productListTextView.getText()
                            == null || productListTextView.getText().equals("") || productListTextView.getText().length() == 0) {

                        if (selectedStock == null || stockistData == null) {
                            Toast.makeText(getContext(), "Please Select a Stockist...", Toast.LENGTH_SHORT).show();
                        } else {
                            productListTextView.requestFocus();
                            Toast.makeText(getContext(), "Please Select a Product...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        performAddAction(v);
                    }
                } catch (Exception e) {
                }
            }
        });
        cartButton = (ImageView) getView().findViewById(R.id.cartButton);
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only once a stockist is selected. Text longer than five characters is cut
                // to its first four before being passed to the popup: "Paracetamol" becomes
                // "Para", while a five-character text is passed whole. Passing this fragment lets
                // the popup code call back through onListFragmentInteraction.
                String prodText = productListTextView.getText().toString();
                if (selectedStock != null) {
                    if (prodText != null) {
                        if (prodText.length() > 5) {
                            prodText = prodText.substring(0, 4);
                        }
                    } else {
                        prodText = "";
                    }
                    RetailerCommonFunction retailerCommonFunction = new RetailerCommonFunction(getActivity(), getContext(), getView(), TAG, CreateOrderRTFragment.this);
                    retailerCommonFunction.initiateCartPopupWindow("CreateOrder", selectedStock, prodText);
                }
            }
        });


        // Order matters: the view fields above must already be bound because these methods attach
        // listeners to them. The stockist load started here later runs
        // loadDataFromPendingOrderScreen from its response.
        initiateStockListAutoComplete();
        initiateAddProductButton();
        initiateSendProductPopup();
    }

    /**
     * Runs only after the stockist response has filled stockistDataList. When the arguments carry
     * flag 1, it rebuilds the stockist from argument strings, moves the spinner to the entry with
     * the same id, and loads that stockist's cart and product search. A missing argument bundle, a
     * non-numeric stockistId or any other exception is ignored, and the screen stays as the
     * spinner left it.
     */
    private void loadDataFromPendingOrderScreen() {
        try {
            int flag = getArguments().getInt("flag", 0);
            if (flag == 1) {
                selectedStock = new Stockist();
                selectedStock.setStockistId(Integer.parseInt(getArguments().getString("stockistId")));
                selectedStock.setStockistName(getArguments().getString("stockistName"));
                selectedStock.setsAddress(getArguments().getString("stockistLocation"));
                selectedStock.setDisclaimerText(getArguments().getString("disclaimerText"));

                int stockIndex = 0;
                // The loop does not stop at the first match, so if ids repeat, the last matching
                // position is the one selected.
                for (Stockist stockist : stockistDataList) {
                    if (selectedStock.getStockistId().equals(stockist.getStockistId())) {
                        stockListSpinner.setSelection(stockIndex, true);
                    }
                    stockIndex++;
                }
                loadProductDataByStockId();
                initiateProductListAutoComplete();
                productListTextView.requestFocus();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cart rows stored for the selected stockist and resets the product and quantity
     * inputs in both cases. With no stockist, or a stockist id of 0, it returns an empty list,
     * blanks the totals and disables product entry and the cart button. Otherwise it fills the
     * totals from the database and enables them. Callers get a new list each time, which matters
     * because saveProductData removes items from the list it receives.
     */
    private List<Product> getProductListFromDb() {
        List<Product> productList = new ArrayList<>();
        if (selectedStock == null || selectedStock.getStockistId() == 0) {
            this.totalAmount.setText("");
            this.totalCount.setText(" ");
            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");
            addProductButton.setEnabled(false);
            addProductCount.setEnabled(false);
            productListTextView.setEnabled(false);
            cartButton.setVisibility(View.GONE);
        } else {
            productList = new DBHelper(getContext()).getAllProductByStockId(selectedStock.getStockistId());
            this.totalAmount.setText("Total Amount:  \u20B9 " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())).toPlainString());
            this.totalCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");
            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");
            addProductButton.setEnabled(true);
            addProductCount.setEnabled(true);
            productListTextView.setEnabled(true);
            cartButton.setVisibility(View.VISIBLE);
        }
        if (productList == null || productList.isEmpty() || productList.size() == 0) {
            sendProductPopupButton.setVisibility(View.GONE);
        } else {
            sendProductPopupButton.setVisibility(View.VISIBLE);
        }
        return productList;
    }

    /**
     * Rebuilds the cart list with a new adapter on each call instead of updating the old one. It
     * runs after every add, delete, order placement and stockist change, and needs the fragment's
     * view to still exist.
     */
    private void loadProductDataByStockId() {
        List<Product> productList = getProductListFromDb();
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.screen_body);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }
        recyclerView.setAdapter(new CreateOrderRTRecyclerViewAdapter(getActivity(), productList, mListener));
    }


    /**
     * Adds or updates one cart row for the picked product at the selected stockist using the typed
     * quantity, then reloads the list and clears the inputs for the next product.
     */
    private void performAddAction(View v) {
        DBHelper dbHelper = new DBHelper(getContext());
        String qty = addProductCount.getText().toString();
        try {
            // With no quantity it prompts, focuses the quantity field if a product is already
            // picked and the product field otherwise, and forces the soft keyboard open.
            if (qty == null || qty.isEmpty() || qty.equals("")) {
                Toast.makeText(getContext(), "Please Add Product Quantity...", Toast.LENGTH_SHORT).show();
                String prodName = "";
                try {
                    prodName = productListTextView.getText().toString();
                } catch (Exception e) {
                }
                if (selectedProduct != null && !prodName.isEmpty()) {
                    addProductCount.requestFocus();
                } else {
                    productListTextView.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                // A non-numeric quantity throws NumberFormatException, and a null selectedProduct
                // throws on getPtr; both end in the catch's error toast. Example: quantity "3"
                // with ptr 12.50 gives an amount of 37.50.
                BigDecimal qtyDcm = new BigDecimal(qty);
                BigDecimal ptr = new BigDecimal(selectedProduct.getPtr().toString());
                if (selectedStock != null && selectedProduct != null) {
                    // An existing row for the same product and stockist is overwritten, not added
                    // to: a row with quantity 2 becomes 5 when 5 is entered, with amount 5 times
                    // ptr. The row also takes the stockist details and the picked product's
                    // company, label, MRP and expiry.
                    Product product = dbHelper.getProductByProductIdAndStockId(selectedProduct.getProductId(), selectedStock.getStockistId());
                    if (product != null) {
                        product.setStockId(selectedStock.getStockistId());
                        product.setStockistName(selectedStock.getStockistName());
                        product.setStockistLocation(selectedStock.getsAddress());
                        product.setDisclaimerText(selectedStock.getDisclaimerText());
                        product.setQuantity(qtyDcm);
                        product.setAmount(qtyDcm.multiply(ptr));
                        product.setCompany(selectedProduct.getCompany());
                        product.setLable(selectedProduct.getLable());
                        product.setMRP(selectedProduct.getMRP());
                        product.setExpiry(selectedProduct.getExpiry());

                        dbHelper.updateProduct(product);
                        loadProductDataByStockId();

                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    } else {
                        // New products are saved by inserting the picked Product object itself,
                        // tagged with the stockist. selectedProduct is cleared right after, so a
                        // later add needs a new pick.
                        selectedProduct.setStockId(selectedStock.getStockistId());
                        selectedProduct.setStockistName(selectedStock.getStockistName());
                        selectedProduct.setStockistLocation(selectedStock.getsAddress());
                        selectedProduct.setDisclaimerText(selectedStock.getDisclaimerText());
                        selectedProduct.setQuantity(qtyDcm);
                        selectedProduct.setAmount(qtyDcm.multiply(ptr));
                        dbHelper.insertProduct(selectedProduct);
                        loadProductDataByStockId();
                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error in saving Data...", Toast.LENGTH_SHORT).show();
            Log.e("Data Saving error : ", "" + e);
        }
    }

    private void initiateAddProductButton() {
        // A hardware Enter key event or the keyboard's Done action triggers an add. Returning
        // false also lets the default handling for the action run.
        addProductCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    performAddAction(v);
                }
                return false;
            }
        });
        addProductButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performAddAction(v);
            }
        });
    }

    private void initiateSendProductPopup() {

        // Toggles the soft keyboard before opening the confirmation popup, and
        // showConfirmOrderPopup then hides it once the popup is up.
        sendProductPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (Exception e) {
                }
                showConfirmOrderPopup();
            }
        });

    }

    /**
     * Shows a full-screen focusable popup summarising the selected stockist's cart: name, item
     * count, rounded total and optional disclaimer, with delivery type, payment mode and remarks
     * inputs. Confirm loads a new cart list and starts the batched save with order number "0".
     * Cancel opens a second confirmation popup, and the close icon only dismisses. Any exception
     * is printed and ends the setup part-way.
     */
    private void showConfirmOrderPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.confirm_order_popup, (ViewGroup) getView().findViewById(R.id.confirmOrderPopup));
            orderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            orderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            initiateDeliveryTypeSpinner(popupView);
            initiatePaymentModeSpinner(popupView);

            final EditText remarks = (EditText) popupView.findViewById(R.id.remarks);
            final Button confirmOrderButton = (Button) popupView.findViewById(R.id.confirmOrderButton);
            final Button cancelOrderButton = (Button) popupView.findViewById(R.id.cancelOrderButton);
            ImageView closePopup = popupView.findViewById(R.id.confirmOrderPopupClose);
            final TextView serverMessageTextView = (TextView) popupView.findViewById(R.id.serverMessage);
            TextView displayStockistName = (TextView) popupView.findViewById(R.id.displayStockistName);
            final TextView displayProdCount = (TextView) popupView.findViewById(R.id.displayProdCount);
            final TextView displayTotalAmt = (TextView) popupView.findViewById(R.id.displayTotalAmt);

            displayStockistName.setText(selectedStock.getStockistName());
            displayProdCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");
            displayTotalAmt.setText(" \u20B9 " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())));
            try {
                // The disclaimer line is shown only when the stockist has non-empty disclaimer
                // text; otherwise it is hidden and emptied.
                if (selectedStock.getDisclaimerText() != null && !selectedStock.getDisclaimerText().isEmpty()) {
                    serverMessageTextView.setVisibility(View.VISIBLE);
                    serverMessageTextView.setText(selectedStock.getDisclaimerText());
                } else {
                    serverMessageTextView.setVisibility(View.GONE);
                    serverMessageTextView.setText("");
                }
            } catch (Exception e) {
                serverMessageTextView.setVisibility(View.GONE);
                serverMessageTextView.setText("");
            }

            confirmOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getProductListFromDb also clears the product and quantity inputs here. The
                    // remarks text and the current payTerms and deliveryType are read at click
                    // time and carried unchanged through every batch call.
                    List<Product> productList = getProductListFromDb();
                    saveProductData("0", productList, payTerms, deliveryType, remarks.getText().toString());
                }
            });

            cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmCancelOrderPopup();
                }
            });

            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderPopup.dismiss();
                }
            });

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks once more before cancelling. Confirming dismisses both popups and deletes every local
     * cart row of the selected stockist; no request is sent. Both close controls dismiss only this
     * popup and leave the order popup open.
     */
    private void showConfirmCancelOrderPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.confirm_cancel_order_popup, (ViewGroup) getView().findViewById(R.id.confirmCancelOrderPopup));
            cancelOrderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            cancelOrderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            final Button confirmCancelOrderButton = (Button) popupView.findViewById(R.id.confirmCancelOrderButton);
            final Button closeOrderButton = (Button) popupView.findViewById(R.id.closeOrderButton);
            ImageView closePopup = popupView.findViewById(R.id.cancelOrderPopupClose);
            confirmCancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "Your order is cancelled...", Toast.LENGTH_LONG).show();
                    cancelOrderPopup.dismiss();
                    orderPopup.dismiss();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.deleteAllProductByStockId(selectedStock.getStockistId());
                    loadProductDataByStockId();
                }
            });
            closeOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderPopup.dismiss();
                }
            });
            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the popup spinner with two fixed labels and copies the chosen label into deliveryType,
     * which the header request sends as "deliverytype".
     */
    private void initiateDeliveryTypeSpinner(View popupView) {
        Spinner deliveryTypeSpinner = (Spinner) popupView.findViewById(R.id.displayDeliveryType);
        // Spinner Drop down elements
        final List<String> categories = new ArrayList<String>();
        categories.add("Delivery");
        categories.add("Pick Up");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        deliveryTypeSpinner.setAdapter(dataAdapter);
        deliveryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                deliveryType = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills the payment spinner with two fixed labels and stores the chosen one in payTerms, sent
     * as "payterms" in the header request.
     */
    private void initiatePaymentModeSpinner(View popupView) {
        Spinner paymentModeSpinner = (Spinner) popupView.findViewById(R.id.paymentMode);
        // Spinner Drop down elements
        final List<String> categories = new ArrayList<String>();
        categories.add("Credit");
        categories.add("Cash");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        paymentModeSpinner.setAdapter(dataAdapter);
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                payTerms = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void cancelOrderData() {
    }

    /**
     * Posts one batch of cart lines taken from the end of productList. The first oList entry of
     * the response supplies an order number: if products remain, this method calls itself with
     * that number and the shortened list; otherwise the header step runs with that entry. The list
     * passed in is used up as items are sent. The parameters payTerms and deliveryType hide the
     * fields of the same name, so spinner changes during a running chain do not affect it.
     */
    private void saveProductData(final String orderno, final List<Product> productList, final String payTerms, final String deliveryType, final String remarks) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONArray jArray = new JSONArray();
            int lastIndex = productList.size() - 1;
            // each request sends at most 101 products, taken from the end of the list;
            // the rest are sent by the next call with the returned order number
            int firstIndex = lastIndex - Constants.PRODUCT_SEND_COUNT;
            // When fewer than a full batch remain, firstIndex would be negative, so it is raised
            // to 0 and everything left goes in this request.
            if (firstIndex <= 0) {
                firstIndex = 0;
            }
            Product product = null;
            // An empty list gives lastIndex -1, so the loop never runs. One request then goes out
            // with an empty OModel, and the response moves straight to the header step.
            for (int i = lastIndex; i >= firstIndex; i--) {
                Log.i("i", "test1111=" + productList.size() + "======" + i);
                product = productList.get(i);
                // Each cart line is copied field by field; org.json's put removes the key when the
                // value is null, so such fields are left out of that line.
                JSONObject obj = new JSONObject();
                obj.put("prodId", product.getProductId());
                obj.put("prodName", product.getProductName());
                obj.put("qty", product.getQuantity());
                obj.put("amount", product.getAmount());
                obj.put("company", product.getCompany());
                obj.put("offers", product.getOffer());
                obj.put("remarks", product.getRemarks());
                obj.put("ptr", product.getPtr());
                obj.put("mrp", product.getMRP());
                obj.put("expiry", product.getExpiry());
                jArray.put(obj);
                // Removing each item right after copying it, while walking downward, keeps the
                // indices still to be visited valid. For example, 5 products with firstIndex 0 are
                // sent in the order 4, 3, 2, 1, 0 and leave the list empty, so the response moves
                // to the header step.
                productList.remove(i);
            }
            // Request body: the batch under "OModel", the order number from the previous response
            // ("0" on the first call), and a fixed app type.
            JSONObject oModel = new JSONObject();
            oModel.put("OModel", jArray);
            oModel.put("orderNo", orderno);
            oModel.put("AppType", "MarginFreeMedicines");
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            JsonObjectRequest saveOrder = new AppJsonObjectRequest(getContext(), Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderSub", oModel,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing key, or a missing, null or empty "oList", throws
                                // JSONException and ends in the "not saved" toast below.
                                if (response.getBoolean("success")) {
                                    JSONArray jsonArray = response.getJSONArray("oList");
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // An empty order number is handled as a failed save, and the
                                    // chain stops here.
                                    if (jsonObject.getString("orderNo") == null || jsonObject.getString("orderNo").isEmpty()) {
                                        pd.dismiss();
                                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                    } else {
                                        // An empty remaining list means this was the last batch.
                                        // Otherwise the dialog is dismissed before the recursive
                                        // call, which opens its own dialog.
                                        if (productList.size() == 0) {
                                            pd.dismiss();
                                            Toast.makeText(getActivity(), "Details saved. Finalizing your order...", Toast.LENGTH_LONG).show();
                                            confirmOrderAfterSaveProduct(jsonObject, payTerms, deliveryType, remarks);
                                        } else {
                                            pd.dismiss();
                                            saveProductData(jsonObject.getString("orderNo"), productList, payTerms, deliveryType, remarks);
                                        }
                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures only dismiss the dialog, with no message. The local cart
                    // rows are untouched, so the order popup can be confirmed again.
                    pd.dismiss();
                }
            });
            saveOrder.setTag(TAG);
            // 20-second first timeout with up to 3 retries. The multiplier of 1 doubles the
            // timeout on each retry, so up to four attempts in all.
            saveOrder.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(saveOrder);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /**
     * Posts the order header for the order number the batch chain ended with. The header carries
     * the stockist, the retailer id from the session, a fixed status, zero salesman and
     * temporary-retailer values, payment terms, delivery type and remarks. On success it closes
     * the confirm popup, deletes the stockist's local cart and reloads the list, which hides the
     * send button.
     */
    private void confirmOrderAfterSaveProduct(final JSONObject orderDetails, final String payTerms, final String deliveryType, final String remarks) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject oModel = new JSONObject();
            oModel.put("stockistId", selectedStock.getStockistId());
            oModel.put("retailerId", userData.get("Id"));
            oModel.put("orderNo", orderDetails.getString("orderNo"));
            oModel.put("status", "DIR");
            oModel.put("salesmanId", 0);
            oModel.put("tempRetailer", 0);
            oModel.put("payterms", payTerms);
            oModel.put("deliverytype", deliveryType);
            oModel.put("remarks", remarks);
            oModel.put("AppType", "MarginFreeMedicines");
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            JsonObjectRequest saveOrderMain = new AppJsonObjectRequest(getContext(), Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderMain", oModel,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Your order is placed...", Toast.LENGTH_LONG).show();
                                    orderPopup.dismiss();
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.deleteAllProductByStockId(selectedStock.getStockistId());
                                    loadProductDataByStockId();
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As with the batches, a network failure only dismisses the dialog, and the
                    // local cart stays in place.
                    pd.dismiss();
                }
            });
            saveOrderMain.setTag(TAG);
            saveOrderMain.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(saveOrderMain);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /**
     * Binds the spinner adapter to the shared stockist list, starts the server load, then
     * registers the selection handler. Choosing a stockist enables entry, reloads the cart (which
     * disables entry again for a stockist id of 0), and rebuilds the product search for the new
     * stockist.
     */
    private void initiateStockListAutoComplete() {
        try {
            stockLoadingIndicator.setVisibility(View.VISIBLE);
            adapter = new StockPreLoadAdapter(getActivity(), stockistDataList);
            stockListSpinner.setAdapter(adapter);
            loadStockistDataFromServer();
            stockListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    addProductButton.setEnabled(true);
                    addProductCount.setEnabled(true);
                    productListTextView.setEnabled(true);
                    selectedStock = (Stockist) parent.getItemAtPosition(position);
                    loadProductDataByStockId();
                    initiateProductListAutoComplete();
                    productListTextView.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    // With nothing selected, the keyboard is hidden using the window token of the
                    // view that currently has focus.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the retailer id and builds a Stockist from each oList entry. An entry missing any of
     * the keys read, or with a non-numeric "getstockistId", is logged and skipped, and the
     * remaining entries still load. After the loop the spinner adapter receives the list and the
     * pending-order step runs. A false success flag or a malformed response shows a toast instead.
     */
    private void loadStockistDataFromServer() {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject oModel = new JSONObject();
            oModel.put("retailerId", userData.get("Id"));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            JsonObjectRequest loadStockistList = new JsonObjectRequest(Request.Method.POST,
                    "https://orders.example/StockistHome/GetStockistApprovedBigfield", oModel,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    stockLoadingIndicator.setVisibility(View.VISIBLE);
                                    pd.dismiss();
                                    JSONArray jsonArray = response.getJSONArray("oList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Stockist stockistData = new Stockist();
                                        try {
                                            stockistData.setStockistId(Integer.parseInt(jsonObject.getString("getstockistId")));
                                            stockistData.setStockistName(jsonObject.getString("stockistName"));
                                            stockistData.setsAddress(jsonObject.getString("saddress"));
                                            stockistData.setsAddress1(jsonObject.getString("saddress1"));
                                            stockistData.setsAddress2(jsonObject.getString("saddress2"));
                                            stockistData.setOwner(jsonObject.getString("owner"));
                                            stockistData.setOwnerAddress(jsonObject.getString("ownerAddress"));
                                            stockistData.setOwnerAddress1(jsonObject.getString("ownerAddress1"));
                                            stockistData.setOwnerAddress2(jsonObject.getString("ownerAddress2"));
                                            stockistData.setOwnerContact(jsonObject.getString("ownerContact"));
                                            stockistData.setOwnerEmail(jsonObject.getString("owneremail"));
                                            stockistDataList.add(stockistData);
                                        } catch (Exception e) {
                                            Log.e("Retrieve interrupted.", "" + e);
                                        }
                                    }
                                    adapter.addAll(stockistDataList);
                                    stockLoadingIndicator.setVisibility(View.GONE);
                                    // Runs here, not in onViewCreated, because matching a pending
                                    // order's stockist needs the spinner entries loaded above.
                                    loadDataFromPendingOrderScreen();
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Stockist details not loaded. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getActivity(), "Stockist details not loaded. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            });
            loadStockistList.setTag(TAG);
            // Same timeout and retry settings as the order requests.
            loadStockistList.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(loadStockistList);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /**
     * Threshold 1 starts suggestions after the first typed character. The adapter is built with
     * the stockist selected at this moment, so both stockist-selection paths call this method
     * again. Picking a suggestion stores the product, shows its name and moves focus to the
     * quantity field.
     */
    private void initiateProductListAutoComplete() {
        productListTextView.setThreshold(1);
        productListTextView.setAdapter(new ProductAutoCompleteAdapter(getActivity(), selectedStock));
        productListTextView.setLoadingIndicator((ProgressBar) getView().findViewById(R.id.product_loading_indicator));
        productListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedProduct = (Product) parent.getItemAtPosition(position);
                productListTextView.setText(selectedProduct.getProductName());
                addProductCount.requestFocus();
            }
        });
        productListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    /**
     * Forwards a product to the host activity, and does nothing once the fragment is detached.
     */
    public void onButtonPressed(Product item) {
        if (mListener != null) {
            mListener.onListFragmentInteraction(item);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement OnListFragmentInteractionListener; attaching to any
        // other context throws.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the receiver would keep pointing
        // at the destroyed view's text views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the host reference and stops the request queue so it dispatches no further
        // requests once the fragment is detached.
        super.onDetach();
        mListener = null;
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onListFragmentInteraction(Product item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(Stockist item) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    @Override
    public void onListFragmentInteraction(String action) {
        // Only the "closeAction" string reloads the cart list and totals from the database; any
        // other action string is ignored.
        if ("closeAction".equals(action)) {
            loadProductDataByStockId();
        }
    }
}
