/*
 * Wires the salesman order screen: two suggestion boxes, a cart list, totals and a send flow.
 * Suggestions come from SuggestionAdapter, whose filter calls the overridable findRetailers and
 * findProducts on a worker thread, and those block on searchOnServer. Choosing a retailer sets
 * selectedRetailer, and every later read of the cart goes through cart(), which queries DBHelper
 * afresh, so the database is the single store of cart lines. Sending runs saveProductData once per
 * batch, each step started by the previous reply, then confirmOrderAfterSaveProduct; only that
 * last step's success empties the cart.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.CreateOrderRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.DelayAutoCompleteTextView;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order screen for salesmen. He picks one of his retailers, adds products of his stockist with
 * quantities to a local cart kept per retailer in DBHelper, and sends it with the same two
 * requests as CreateOrderRTFragment, with his salesmanId and status SMN. Retailers and products
 * come from the back end here; CreateOrderSMOfflineFragment overrides the two lookups.
 */
public class CreateOrderSMFragment extends Fragment {
    /**
     * A private identity tag put on every send() request, so onDestroyView can cancel exactly
     * those with cancelAll(TAG).
     */
    private static final Object TAG = new Object();
    /** Lines per SaveCustomerOrderSub request, as CreateOrderRTFragment sends them. */
    private static final int BATCH_SIZE = Constants.PRODUCT_SEND_COUNT + 1;

    /**
     * Set in onAttach and cleared in onDetach; it is passed to each cart adapter so the cart lines
     * can report actions to the host activity.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Session details: KEY_ID is used as the salesman id in every request, and KEY_STOCKIST_ID
     * gives stockistId.
     */
    HashMap<String, String> userData;
    /**
     * Read once per view; every cart query, every cart insert and the order header use this value.
     */
    Integer stockistId;
    Context appContext;
    /**
     * One queue per view, built in onViewCreated and stopped in onDestroyView.
     */
    RequestQueue requestQueue;
    /**
     * The single progress dialog; each save step replaces it after the previous reply has
     * dismissed the old one.
     */
    ProgressDialog pd;
    /**
     * Kept so that a confirmed cancel or a placed order can close the confirm popup from inside
     * its callbacks.
     */
    PopupWindow orderPopup;
    PopupWindow cancelOrderPopup;
    DelayAutoCompleteTextView retailerTextView;
    DelayAutoCompleteTextView productListTextView;
    EditText addProductCount;
    TextView totalAmount;
    TextView totalCount;
    View sendProductPopupButton;
    RecyclerView cartView;
    SuggestionAdapter<Order> retailerAdapter;
    SuggestionAdapter<Product> productAdapter;
    /** Stays null until a retailer is chosen; the cart shown is his. */
    Order selectedRetailer = null;
    /**
     * Set only by picking a product suggestion and cleared by loadCart, so the add button works
     * only right after a pick.
     */
    Product selectedProduct = null;

    /** Cart changes made elsewhere (the cart lines) broadcast "updateMessage": refresh the totals. */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can land while the view is gone; the totals touch view fields, so the
            // refresh is skipped then.
            if (getView() != null) {
                showTotals(cart());
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CreateOrderSMFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_order_salesman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();
        // The stockist comes from the salesman's session, not from a screen choice, so every
        // product and cart belongs to that one stockist.
        stockistId = Integer.valueOf(userData.get(SessionManager.KEY_STOCKIST_ID));
        appContext = getActivity().getApplicationContext();
        // Built on the application context so pending requests do not hold the activity.
        requestQueue = Volley.newRequestQueue(appContext);

        retailerTextView = (DelayAutoCompleteTextView) view.findViewById(R.id.retailerTextView);
        productListTextView = (DelayAutoCompleteTextView) view.findViewById(R.id.productTextView);
        addProductCount = (EditText) view.findViewById(R.id.addProductCount);
        totalAmount = (TextView) view.findViewById(R.id.totalAmount);
        totalCount = (TextView) view.findViewById(R.id.totalCount);
        sendProductPopupButton = view.findViewById(R.id.sendProductPopupBtn);
        cartView = (RecyclerView) view.findViewById(R.id.screen_body);
        cartView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An anonymous subclass that routes lookups through findRetailers, so an override in a
        // subclass changes where retailers come from.
        retailerAdapter = new SuggestionAdapter<Order>(getActivity()) {
            @Override
            List<Order> lookup(String term) {
                return findRetailers(term);
            }

            @Override
            String title(Order item) {
                return item.getRetailerName();
            }

            @Override
            String subTitle(Order item) {
                return item.getMobile();
            }
        };
        // A lookup starts after the first typed character.
        retailerTextView.setThreshold(1);
        retailerTextView.setAdapter(retailerAdapter);
        retailerTextView.setLoadingIndicator((ProgressBar) view.findViewById(R.id.retailer_loading_indicator));
        retailerTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking a suggestion switches the whole screen to that retailer's cart.
                selectRetailer(retailerAdapter.getItem(position));
            }
        });

        productAdapter = new SuggestionAdapter<Product>(getActivity()) {
            @Override
            List<Product> lookup(String term) {
                return findProducts(term);
            }

            @Override
            String title(Product item) {
                return item.getProductName();
            }

            @Override
            String subTitle(Product item) {
                // For example, a product from company C with PTR 12.50 shows "C, PTR" followed by
                // the RUPEE constant and then 12.50.
                return item.getCompany() + ", PTR" + Constants.RUPEE + item.getPtr();
            }
        };
        productListTextView.setThreshold(1);
        productListTextView.setAdapter(productAdapter);
        productListTextView.setLoadingIndicator((ProgressBar) view.findViewById(R.id.product_loading_indicator));
        productListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking only remembers the product; nothing is stored until the add action runs
                // with a quantity.
                selectedProduct = productAdapter.getItem(position);
                addProductCount.requestFocus();
            }
        });

        view.findViewById(R.id.addProductButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAddAction();
            }
        });
        addProductCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the keyboard's Done action adds the line.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    performAddAction();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        sendProductPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmOrderPopup();
            }
        });
        // Registered on appContext, and onDestroyView must unregister on that same context, or the
        // receiver would keep calling into a dead view.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(mMessageReceiver, new IntentFilter(Constants.UPDATE_SCREEN));

        // Runs before any retailer is chosen, so cart() is empty, the totals are blank and the
        // send button is hidden.
        loadCart();
        preselectRetailer();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mMessageReceiver);
        // Cancels the tagged send requests so their callbacks do not touch a destroyed view, then
        // stops the queue.
        requestQueue.cancelAll(TAG);
        requestQueue.stop();
        // A save may still be in flight with its dialog on screen.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroyView();
    }

    /** His retailers whose name matches term. Blocks, so it runs on the filter's worker thread. */
    protected List<Order> findRetailers(String term) {
        return retailersFromJson(searchOnServer(Constants.RETAILER_URL, term));
    }

    /** His stockist's products whose name matches term. Blocks, so it runs on the filter's worker thread. */
    protected List<Product> findProducts(String term) {
        // Each product is stamped with the session stockist id so it can be stored as a cart line
        // of that stockist.
        return productsFromJson(searchOnServer(Constants.SEARCH_PRODUCT_BY_STOCKIST_FROM_SALESMAN, term), stockistId);
    }

    /** Posts salesmanId and term and waits up to 30 s for the list; an empty list on any failure. */
    private JSONArray searchOnServer(String url, String term) {
        // The future is both the success and the error listener, so get() either returns the reply
        // or throws.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.SALESMAN_ID, userData.get(SessionManager.KEY_ID));
            params.put(Constants.TERM, term);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            JsonObjectRequest request = new AppJsonObjectRequest(appContext, Request.Method.POST, url, params, future, future);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
            // If the retries outlast the 30 s wait, get() throws TimeoutException; that, like a
            // reply without RES_LIST, lands in the catch and yields an empty list.
            return future.get(30, TimeUnit.SECONDS).getJSONArray(Constants.RES_LIST);
        } catch (Exception e) {
            Log.e("Retrieve failed.", "" + e);
            return new JSONArray();
        }
    }

    /** Retailer records (id, retailername, mobile) as Orders; a bad record is skipped. */
    public static List<Order> retailersFromJson(JSONArray array) {
        List<Order> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                Order retailer = new Order();
                // A missing id or name throws and skips the record; a missing mobile gives
                // optString's empty string instead.
                retailer.setRetailerId(obj.getString(Constants.RETAILER_ID));
                retailer.setRetailerName(obj.getString(Constants.RETAILER_NAME));
                retailer.setMobile(obj.optString(Constants.MOBILE));
                list.add(retailer);
            } catch (Exception e) {
                Log.e("Retrieve interrupted.", "" + e);
            }
        }
        return list;
    }

    /** Product records of one stockist; a record without a numeric ptr is skipped. */
    public static List<Product> productsFromJson(JSONArray array, Integer stockId) {
        List<Product> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                Product product = new Product();
                product.setProductId(obj.getString("prodId"));
                product.setProductName(obj.getString("prodName"));
                product.setCompany(obj.optString(Constants.COMPANY));
                // The price is parsed exactly from its string; "12.50" becomes 12.50, while "abc"
                // throws NumberFormatException and drops the record.
                product.setPtr(new BigDecimal(obj.getString(Constants.PTR)));
                product.setMRP(obj.optString("mrp"));
                product.setExpiry(obj.optString("expiry"));
                product.setOffer(obj.optString(Constants.OFFERS));
                product.setStockId(stockId);
                list.add(product);
            } catch (Exception e) {
                Log.e("Retrieve interrupted.", "" + e);
            }
        }
        return list;
    }

    /**
     * Picks the retailer given by the args: "retailerId" (a pending cart, the retailer list) or the
     * QR bundle's qrCodeData. His name comes from the retailer lookup over all his retailers.
     */
    private void preselectRetailer() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // On the QR path the int is turned into a string, e.g. 42 becomes "42". Bundle.getInt
        // returns 0 when the key is absent, which gives "0".
        final String retailerId = args.getBoolean(Constants.IS_FROM_QR_SCREEN, false)
                ? String.valueOf(args.getInt(Constants.QRCODE_DATA)) : args.getString(Constants.RETAIL_ID);
        if (retailerId == null) {
            return;
        }
        // The empty term is passed to the lookup. The listener runs on the UI thread after
        // publishResults has replaced the adapter's list.
        retailerAdapter.getFilter().filter("", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // The lookup may finish after the view is destroyed.
                if (getView() == null) {
                    return;
                }
                for (int i = 0; i < retailerAdapter.getCount(); i++) {
                    // Retailer ids are compared as strings, so the QR number must print exactly as
                    // the server's id.
                    if (retailerId.equals(retailerAdapter.getItem(i).getRetailerId())) {
                        selectRetailer(retailerAdapter.getItem(i));
                        return;
                    }
                }
                Toast.makeText(getContext(), "Retailer not found...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectRetailer(Order retailer) {
        selectedRetailer = retailer;
        // Passing false sets the text without starting another lookup.
        retailerTextView.setText(retailer.getRetailerName(), false);
        retailerTextView.dismissDropDown();
        loadCart();
        productListTextView.requestFocus();
    }

    /** The chosen retailer's cart, empty while none is chosen. */
    List<Product> cart() {
        if (selectedRetailer == null) {
            return new ArrayList<>();
        }
        // A new DBHelper each call, so the list always reflects the latest inserts, updates and
        // deletes.
        return new DBHelper(getContext()).getAllProductByRetailerId(stockistId, selectedRetailer.getRetailerId());
    }

    /** Shows the chosen retailer's cart and totals, and clears the product input. */
    private void loadCart() {
        List<Product> productList = cart();
        // Clearing the chosen product together with its text makes the next add fail until a new
        // suggestion is picked.
        selectedProduct = null;
        productListTextView.setText("", false);
        addProductCount.setText("");
        // A fresh adapter on every load; mListener lets each line report removals and other
        // actions.
        cartView.setAdapter(new CreateOrderRTRecyclerViewAdapter(getActivity(), productList, mListener));
        showTotals(productList);
    }

    private void showTotals(List<Product> productList) {
        // With no retailer chosen, the totals are blank rather than zero.
        if (selectedRetailer == null) {
            totalAmount.setText("");
            totalCount.setText("");
        } else {
            // For example, lines of 25.00 and 30.00 sum to 55.00 before roundAmount; toPlainString
            // keeps the figure out of exponent notation such as 1E+2.
            totalAmount.setText("Total Amount:  \u20B9 " + Constants.roundAmount(sum(productList)).toPlainString());
            totalCount.setText(productList.size() + " Items");
        }
        // An empty cart hides the send button. Since cart() is empty while no retailer is chosen,
        // the confirm popup can only open with a retailer set.
        sendProductPopupButton.setVisibility(productList.isEmpty() ? View.GONE : View.VISIBLE);
        // The toolbar's cart badge counts the carts, so the menu is rebuilt on every change.
        getActivity().invalidateOptionsMenu();
    }

    private static BigDecimal sum(List<Product> productList) {
        // BigDecimal addition is exact, and an empty list gives ZERO.
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : productList) {
            total = total.add(product.getAmount());
        }
        return total;
    }

    /**
     * Adds the chosen product to the retailer's cart, or replaces its quantity if it is there
     * already (the quantity is not added to the old one), as CreateOrderRTFragment does.
     */
    private void performAddAction() {
        // Stays null for text that is not a number, such as "" or "2x"; "2.5" is accepted.
        BigDecimal qtyDcm = null;
        try {
            qtyDcm = new BigDecimal(addProductCount.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        // The checks run in order (retailer, then product, then quantity), and only the first
        // failure shows a toast and moves focus.
        if (selectedRetailer == null) {
            Toast.makeText(getContext(), "Please Select a Retailer...", Toast.LENGTH_SHORT).show();
            retailerTextView.requestFocus();
        } else if (selectedProduct == null || productListTextView.getText().length() == 0) {
            Toast.makeText(getContext(), "Please Select a Product...", Toast.LENGTH_SHORT).show();
            productListTextView.requestFocus();
        } else if (qtyDcm == null || qtyDcm.signum() <= 0) {
            Toast.makeText(getContext(), "Please Add Product Quantity...", Toast.LENGTH_SHORT).show();
            addProductCount.requestFocus();
        } else {
            try {
                DBHelper dbHelper = new DBHelper(getContext());
                // Looks for an existing line of this product in this stockist and retailer's cart,
                // which decides between insert and update.
                Product product = dbHelper.getProductByProductIdAndRetailerId(selectedProduct.getProductId(), stockistId, selectedRetailer.getRetailerId());
                boolean isNew = product == null;
                if (isNew) {
                    // A new line reuses the picked suggestion object itself.
                    product = selectedProduct;
                }
                product.setStockId(stockistId);
                product.setRetailerId(selectedRetailer.getRetailerId());
                product.setRetailerName(selectedRetailer.getRetailerName());
                // These are copied from the latest suggestion, so a replaced line also takes the
                // current price and details.
                product.setCompany(selectedProduct.getCompany());
                product.setMRP(selectedProduct.getMRP());
                product.setExpiry(selectedProduct.getExpiry());
                product.setPtr(selectedProduct.getPtr());
                product.setQuantity(qtyDcm);
                // Amount is quantity times PTR; for example, 3 × 12.50 gives 37.50.
                product.setAmount(qtyDcm.multiply(selectedProduct.getPtr()));
                if (isNew) {
                    dbHelper.insertProduct(product);
                } else {
                    dbHelper.updateProduct(product);
                }
                // Reloading redraws the cart and totals and clears the product and quantity
                // inputs.
                loadCart();
                productListTextView.requestFocus();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error in saving Data...", Toast.LENGTH_SHORT).show();
                Log.e("Data Saving error : ", "" + e);
            }
        }
    }

    /** The confirm popup: retailer, count, total, delivery type, payment mode and remarks. */
    private void showConfirmOrderPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_order_popup, null);
        orderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        orderPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        final Spinner deliveryType = fillSpinner(popupView, R.id.displayDeliveryType, Constants.DELIVERY_TYPE_LIST);
        final Spinner paymentMode = fillSpinner(popupView, R.id.paymentMode, Constants.PAYMENT_MODE_LIST);
        final EditText remarks = (EditText) popupView.findViewById(R.id.remarks);
        // Read from the database at the moment the popup opens; the confirm click reads it again.
        List<Product> productList = cart();
        ((TextView) popupView.findViewById(R.id.displayStockistName)).setText(selectedRetailer.getRetailerName());
        ((TextView) popupView.findViewById(R.id.displayProdCount)).setText(productList.size() + " Items");
        ((TextView) popupView.findViewById(R.id.displayTotalAmt)).setText(" \u20B9 " + Constants.roundAmount(sum(productList)).toPlainString());

        popupView.findViewById(R.id.confirmOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" asks the server for a new order number. cart() returns a fresh list that
                // saveProductData consumes batch by batch.
                saveProductData("0", cart(), paymentMode.getSelectedItem().toString(), deliveryType.getSelectedItem().toString(),
                        remarks.getText().toString());
            }
        });
        popupView.findViewById(R.id.cancelOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmCancelOrderPopup();
            }
        });
        popupView.findViewById(R.id.confirmOrderPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPopup.dismiss();
            }
        });
    }

    /** The choices are the keys of a Constants list (keys and values are the same). */
    private Spinner fillSpinner(View popupView, int id, JSONObject choices) {
        List<String> items = new ArrayList<>();
        // Each key becomes one choice, and the selected item's text is what gets sent.
        Iterator<String> keys = choices.keys();
        while (keys.hasNext()) {
            items.add(keys.next());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) popupView.findViewById(id);
        spinner.setAdapter(dataAdapter);
        return spinner;
    }

    /** Confirming the cancel empties this retailer's cart; nothing is sent. */
    private void showConfirmCancelOrderPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_cancel_order_popup, null);
        cancelOrderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        cancelOrderPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.confirmCancelOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm popup is closed along with this one, because the emptied cart leaves
                // nothing to confirm.
                Toast.makeText(getActivity(), "Your order is cancelled...", Toast.LENGTH_LONG).show();
                cancelOrderPopup.dismiss();
                orderPopup.dismiss();
                // Deletes only this retailer's lines for this stockist; other carts stay.
                new DBHelper(getContext()).deleteAllProductByRetailerId(stockistId, selectedRetailer.getRetailerId());
                loadCart();
            }
        });
        // Both the close button and the X close only this popup, leaving the confirm popup open.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderPopup.dismiss();
            }
        };
        popupView.findViewById(R.id.closeOrderButton).setOnClickListener(close);
        popupView.findViewById(R.id.cancelOrderPopupClose).setOnClickListener(close);
    }

    /**
     * Sends the first BATCH_SIZE lines of remaining (and drops them from it) under orderNo ("0"
     * asks for a new number), then the rest under the number the server returns, then the header.
     */
    private void saveProductData(String orderNo, final List<Product> remaining, final String payTerms, final String deliveryType, final String remarks) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONArray lines = new JSONArray();
            // subList is a view of remaining. For example, if BATCH_SIZE were 10, a 23-line cart
            // would go out as 10, then 10, then 3.
            List<Product> batch = remaining.subList(0, Math.min(BATCH_SIZE, remaining.size()));
            for (Product product : batch) {
                JSONObject obj = new JSONObject();
                obj.put("prodId", product.getProductId());
                obj.put("prodName", product.getProductName());
                obj.put("qty", product.getQuantity());
                obj.put(Constants.AMOUNT, product.getAmount());
                obj.put(Constants.COMPANY, product.getCompany());
                obj.put(Constants.OFFERS, product.getOffer());
                obj.put(Constants.REMARKS, product.getRemarks());
                obj.put(Constants.PTR, product.getPtr());
                obj.put("mrp", product.getMRP());
                obj.put("expiry", product.getExpiry());
                lines.put(obj);
            }
            // Clearing the view removes these lines from remaining, so the next call starts at the
            // following line and an empty remaining means all lines were sent.
            batch.clear();
            JSONObject oModel = new JSONObject();
            oModel.put(Constants.O_MODEL, lines);
            oModel.put(Constants.ORDER_NO, orderNo);
            oModel.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            send(Constants.SAVE_ORDER_SUB, oModel, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before the next step, which shows its own dialog.
                    pd.dismiss();
                    try {
                        // success false leaves savedNo empty and shows the retry toast; a reply
                        // without a list or order number throws and shows the same toast. The cart
                        // stays in the database either way.
                        String savedNo = response.getBoolean(Constants.SUCCESS)
                                ? response.getJSONArray(Constants.RES_LIST).getJSONObject(0).getString(Constants.ORDER_NO) : "";
                        if (savedNo.isEmpty()) {
                            Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                        } else if (remaining.isEmpty()) {
                            confirmOrderAfterSaveProduct(savedNo, payTerms, deliveryType, remarks);
                        } else {
                            // Later batches carry the server's number, so all lines join one
                            // order.
                            saveProductData(savedNo, remaining, payTerms, deliveryType, remarks);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /** Saves the order header; on success the retailer's cart is emptied. */
    private void confirmOrderAfterSaveProduct(String orderNo, String payTerms, String deliveryType, String remarks) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject oModel = new JSONObject();
            oModel.put(Constants.STOCKIST_ID, stockistId);
            oModel.put(Constants.RETAIL_ID, selectedRetailer.getRetailerId());
            oModel.put(Constants.ORDER_NO, orderNo);
            // The order header marks the order with status SMN and the salesman id, and
            // TEMP_RETAILER is set to 0.
            oModel.put(Constants.STATUS, Constants.SMN);
            oModel.put(Constants.SALESMAN_ID, userData.get(SessionManager.KEY_ID));
            oModel.put(Constants.TEMP_RETAILER, 0);
            oModel.put(Constants.PAY_TERMS, payTerms);
            oModel.put(Constants.DELIVERY_TYPE, deliveryType);
            oModel.put(Constants.REMARKS, remarks);
            oModel.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            send(Constants.SAVE_ORDER_MAIN, oModel, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pd.dismiss();
                    // optBoolean gives false when the key is missing, which counts as a failed
                    // save.
                    if (response.optBoolean(Constants.SUCCESS)) {
                        Toast.makeText(getActivity(), "Your order is placed...", Toast.LENGTH_LONG).show();
                        orderPopup.dismiss();
                        // The cart is emptied only after the header has been saved, so a failure
                        // before this point leaves the cart in place to send again.
                        new DBHelper(getContext()).deleteAllProductByRetailerId(stockistId, selectedRetailer.getRetailerId());
                        loadCart();
                    } else {
                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /** On a network error the cart stays, so the order can be confirmed again. */
    private void send(String url, JSONObject body, Response.Listener<JSONObject> listener) {
        // Shared by both save steps. A network error only dismisses the dialog and shows a toast;
        // no later step runs.
        JsonObjectRequest request = new AppJsonObjectRequest(getContext(), Request.Method.POST, url, body, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                    }
                });
        // The tag lets onDestroyView cancel this request if it is still pending.
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Suggestions for a DelayAutoCompleteTextView. The filter runs lookup(term) on its worker
     * thread, so a lookup may block on the network.
     */
    abstract static class SuggestionAdapter<T> extends BaseAdapter implements Filterable {
        private final Context mContext;
        /**
         * Replaced wholesale in publishResults, and starts empty before the first lookup.
         */
        private List<T> resultList = new ArrayList<>();

        SuggestionAdapter(Context context) {
            mContext = context;
        }

        abstract List<T> lookup(String term);

        abstract String title(T item);

        abstract String subTitle(T item);

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public T getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its two texts are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.stocklist_dropdown_list_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.stockTitle)).setText(title(getItem(position)));
            ((TextView) convertView.findViewById(R.id.stockSubTitle)).setText(subTitle(getItem(position)));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter on each call, so preselectRetailer's lookup runs apart from the text
            // view's own filter, though both write resultList.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the filter's worker thread; a null constraint is looked up as "".
                    List<T> list = lookup(constraint == null ? "" : constraint.toString());
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = list;
                    filterResults.count = list.size();
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, so resultList is only replaced there;
                    // a missing value becomes an empty list.
                    resultList = results.values == null ? new ArrayList<T>() : (List<T>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                @SuppressWarnings("unchecked")
                public CharSequence convertResultToString(Object resultValue) {
                    // The chosen item's title is what goes into the text box, e.g. the retailer's
                    // name.
                    return title((T) resultValue);
                }
            };
        }
    }
}
