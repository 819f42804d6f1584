/*
 * Opens a full-screen popup over the given view that lists one stockist's locally stored cart
 * lines, narrowed by a case-insensitive name match. The constructor stores the activity, context,
 * anchor view and listener. The popup method reads lines from DBHelper and hands them to
 * CreateOrderRTRecyclerViewAdapter along with that same listener. It also reports the popup's
 * closing to the listener.
 */
package com.ixlaren.marginfreemedicines.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.CreateOrderRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.util.ArrayList;
import java.util.List;

/**
 * Retailer popups shared by screens.
 */
public class RetailerCommonFunction {
    private final FragmentActivity activity;
    private final Context context;
    private final View view;
    private final OnListFragmentInteractionListener listener;

    /**
     * The view is used only as the window anchor for showAtLocation, so it must be attached to a
     * window when the popup opens.
     */
    public RetailerCommonFunction(FragmentActivity activity, Context context, View view, Object TAG, OnListFragmentInteractionListener listener) {
        this.activity = activity;
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    /**
     * Shows the stockist's cart lines whose name contains prodText (all of them for empty text).
     * A removed line leaves the cart and broadcasts "updateMessage"; closing the popup tells the
     * listener "closeAction".
     */
    public void initiateCartPopupWindow(String fromScreen, Stockist stockist, String prodText) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.cart_popup, null);
        // The last argument makes the popup focusable, so it takes key input and the back key can
        // dismiss it, which also runs the dismiss listener below.
        final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);

        List<Product> lines = new ArrayList<>();
        // Matching is a case-insensitive substring test. For example, prodText "para" keeps
        // "Paracetamol 500", and an empty prodText keeps every line because contains("") is true.
        for (Product product : new DBHelper(context).getAllProductByStockId(stockist.getStockistId())) {
            if (product.getProductName().toLowerCase().contains(prodText.toLowerCase())) {
                lines.add(product);
            }
        }
        ((TextView) layout.findViewById(R.id.cartStockistName)).setText(stockist.getStockistName());
        RecyclerView cartList = layout.findViewById(R.id.cartList);
        cartList.setLayoutManager(new LinearLayoutManager(context));
        cartList.setAdapter(new CreateOrderRTRecyclerViewAdapter(activity, lines, listener));

        // This runs on any dismissal, from the close button or otherwise, so the listener hears
        // ACTION_CLOSE whichever way the popup goes away.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onListFragmentInteraction(Constants.ACTION_CLOSE);
            }
        });
        layout.findViewById(R.id.cartPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }
}
