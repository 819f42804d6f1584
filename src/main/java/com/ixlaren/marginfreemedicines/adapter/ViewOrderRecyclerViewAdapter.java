/*
 * Lists order lines in a RecyclerView, showing each line's product, quantity, amount, PTR, any
 * offer, and a remark icon when remarks exist. Tapping a row toggles its selected state, which is
 * kept in a SparseBooleanArray keyed by adapter position. The listener is told about the tapped
 * Order only when that order carries remarks. clear and addAll change the list in place and
 * refresh the whole view.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;

import java.math.BigDecimal;
import java.util.List;

public class ViewOrderRecyclerViewAdapter extends RecyclerView.Adapter<ViewOrderRecyclerViewAdapter.ViewHolder> {
    /**
     * This is the caller's own list, so clear and addAll also change the list the caller holds.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;

    /**
     * Keys are adapter positions mapped to true; clear and addAll leave these keys as they are.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ViewOrderRecyclerViewAdapter(List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Order> data) {
        mValues.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_view_order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(holder.getAdapterPosition());
        // Restores the stored selection, so a recycled view does not keep another row's highlight.
        holder.mView.setSelected(selectedItems.get(holder.getAdapterPosition(), false));
        holder.title.setText(mValues.get(holder.getAdapterPosition()).getProdName());

        // roundStrAmount yields a BigDecimal, and toPlainString writes it without exponent
        // notation, e.g. "10 Nos" rather than "1E+1 Nos".
        holder.itemCount.setText(Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getQty()).toPlainString()+" Nos");
        holder.amount.setText(" \u20B9 " + Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getAmount()).toPlainString());

        try {
            // An offer above zero shows PTR followed by a comma and the offer line. An offer of
            // "0" compares equal to zero, so the offer is hidden and its text cleared so a
            // recycled row keeps no stale offer. Any exception while reading the offer falls back
            // to this same no-offer layout.
            if(Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getOffers()).compareTo(new BigDecimal(0)) > 0) {
                holder.ptrAmount.setText("PTR : " + Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getPtr()).toPlainString() + ", ");
                holder.offer.setVisibility(View.VISIBLE);

                holder.offer.setText("Offer : " + Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getOffers()).toPlainString());
            } else {
                holder.ptrAmount.setText("PTR : "+Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getPtr()).toPlainString());
                holder.offer.setVisibility(View.GONE);
                holder.offer.setText("");
            }
        } catch (Exception e){
            holder.ptrAmount.setText("PTR : "+Constants.roundStrAmount(mValues.get(holder.getAdapterPosition()).getPtr()).toPlainString());
            holder.offer.setVisibility(View.GONE);
            holder.offer.setText("");
        }

        try {
            String custRemarks = mValues.get(holder.getAdapterPosition()).getCustRemarks();
            String stockistRemarks = mValues.get(holder.getAdapterPosition()).getStockistRemarks();

            // The icon shows when either remark has non-whitespace text; a remark of "  " trims to
            // empty and counts as none, and any exception here leaves the icon as it was.
            if((custRemarks != null && !custRemarks.trim().isEmpty()) ||
                    (stockistRemarks != null && !stockistRemarks.trim().isEmpty()) ) {
                holder.remarkImageView.setVisibility(View.VISIBLE);
            } else {
                holder.remarkImageView.setVisibility(View.GONE);
            }
        } catch (Exception e){}

        // A new listener is attached on every bind; it reads the current adapter position at click
        // time rather than the bound position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second tap on a selected row deletes its key, so the array holds only selected
                // rows.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                } else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }

                if (null != mListener) {
                    // Notify the listener only when the item has remarks.
                    try {
                        String custRemarks = mValues.get(holder.getAdapterPosition()).getCustRemarks();
                        String stockistRemarks = mValues.get(holder.getAdapterPosition()).getStockistRemarks();

                        if((custRemarks != null && !custRemarks.trim().isEmpty()) ||
                                (stockistRemarks != null && !stockistRemarks.trim().isEmpty()) ) {
                            // Passes the Order stored on this holder at its most recent bind.
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    } catch (Exception e){}
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView remarkImageView;
        public final ImageView imgIcon;
        public final TextView title;
        public final TextView ptrAmount;
        public final TextView amount;
        public final TextView offer;
        public final TextView itemCount;

        /**
         * Set on every bind; it is the value handed to the listener on click.
         */
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgIcon = (ImageView) view.findViewById(R.id.icon);
            remarkImageView = (ImageView) view.findViewById(R.id.remarkImageView);
            title = (TextView) view.findViewById(R.id.title);
            ptrAmount = (TextView) view.findViewById(R.id.ptrAmount);
            amount = (TextView) view.findViewById(R.id.amount);
            offer = (TextView) view.findViewById(R.id.offer);
            itemCount = (TextView) view.findViewById(R.id.itemCount);
        }

        @Override
        public String toString() {
            // Appends the title text to the default holder description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
