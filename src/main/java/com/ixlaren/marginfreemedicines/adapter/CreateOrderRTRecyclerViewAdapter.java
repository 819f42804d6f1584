/*
 * Shows a list of cart Product rows and lets the user remove any of them. The adapter works on the
 * caller's list directly, so a removal here also shrinks that list. Each removal deletes the
 * matching cart row through DBHelper, updates the RecyclerView and sends a local broadcast so
 * other screens recompute their totals.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Product;

import java.util.List;

/**
 * The cart lines of one stockist. The remove icon deletes a line from the cart and broadcasts
 * "updateMessage", so the screens showing the totals refresh them.
 */
public class CreateOrderRTRecyclerViewAdapter extends RecyclerView.Adapter<CreateOrderRTRecyclerViewAdapter.ViewHolder> {
    private final List<Product> mValues;
    private final FragmentActivity mActivity;

    public CreateOrderRTRecyclerViewAdapter(FragmentActivity activity, List<Product> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_create_order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Product product = mValues.get(position);
        holder.name.setText(product.getProductName());
        // Builds the detail from company, two spaces, quantity, " x", the RUPEE constant and PTR,
        // so quantity 3 and PTR 12.50 end in "3 x" + RUPEE + "12.50"; toPlainString keeps a value
        // like 1E+1 shown as 10.
        holder.detail.setText(product.getCompany() + "  " + product.getQuantity().toPlainString() + " x" + Constants.RUPEE + product.getPtr().toPlainString());
        // BigDecimal is immutable, so rounding for display leaves the product's stored amount as
        // it was.
        holder.amount.setText(Constants.RUPEE + Constants.roundAmount(product.getAmount()).toPlainString());
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, because earlier
                // removals shift rows without rebinding this holder.
                int index = holder.getAdapterPosition();
                // Removing from the list yields the Product, and its prodId, stockId and
                // retailerId select the cart row to delete.
                new DBHelper(mActivity).deleteProduct(mValues.remove(index));
                // Comes after the list shrinks, so getItemCount already matches the removal the
                // RecyclerView animates.
                notifyItemRemoved(index);
                // Sent after the database delete, so receivers that read the cart see the new
                // totals.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(Constants.UPDATE_SCREEN));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, detail, amount;
        final View remove;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.productName);
            detail = view.findViewById(R.id.productDetail);
            amount = view.findViewById(R.id.productAmount);
            remove = view.findViewById(R.id.removeProduct);
        }
    }
}
