/*
 * Binds a retailer's Order records to list rows showing the stockist name, order type and number,
 * rupee amount, date, status icon and remark and invoice markers. As in the dashboard adapters,
 * binding the last row calls the LoadMoreListener once per list size, and clear resets that size.
 * Tapping the invoice icon either opens the payment notification page, when the session lacks plus
 * access, or downloads the order's invoice file. Tapping the row asks the
 * OnFragmentInteractionListener to open the order view page, then flips the row's selection.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class MyOrderRTRecyclerViewAdapter extends RecyclerView.Adapter<MyOrderRTRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference; clear and addAll change the caller's list.
     */
    private final List<Order> mValues;
    private final OnFragmentInteractionListener mListener;
    /**
     * Needs a value before the last row is bound; it is called without a null check.
     */
    LoadMoreListener onLoadMoreListener;
    private FragmentActivity mActivity;

    /**
     * Used only to build the SessionManager in the invoice tap; the row tap uses mActivity.
     */
    private Context mContext;

    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * List size at the last bottom-reached call; stops repeat callbacks for the same size.
     */
    private int previousSize = 0;

    public MyOrderRTRecyclerViewAdapter(FragmentActivity mActivity,Context mContext, List<Order> items,
                                      OnFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.mActivity = mActivity;
        this.mContext = mContext;
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void clear() {
        mValues.clear();
        // A refresh starts over, so its first page may ask for the next one again.
        previousSize = 0;
        notifyDataSetChanged();
    }

    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return mValues == null || mValues.size() == 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_my_order_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Example: 20 orders bound with previousSize 0, row 19 fires onBottomReached(19) and
        // stores 20. Binding row 19 again does nothing until the size changes.
        if (position == mValues.size() - 1) {
            if (previousSize != mValues.size()) {
                onLoadMoreListener.onBottomReached(position);
                previousSize = mValues.size();
            }
        }

        holder.mItem = mValues.get(position);
        holder.mView.setSelected(selectedItems.get(position, false));
        // Rows in this list are titled by stockist, where the stockist dashboard titles them by
        // retailer.
        holder.title.setText(mValues.get(position).getStockistName());
        if(mValues.get(position).getIsRemarks()==1){
            holder.remarkImageView.setVisibility(View.VISIBLE);
        }else {
            holder.remarkImageView.setVisibility(View.GONE);
        }
        // Fields are set in separate tries, so one failure shows its own fallback and the rest
        // still bind.
        try {
            holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        }catch (Exception e){
            holder.orderNo.setText("Not available");
        }

        try {
            holder.amount.setText(" ₹ "+Constants.roundStrAmount(mValues.get(position).getAmount()).toPlainString());
        }catch (Exception e){
            holder.amount.setText("...");
        }
        try {
            holder.orderDate.setText(mValues.get(position).getOrderDate());
        }catch (Exception e){
            holder.orderDate.setText("...");
        }

        try {
            // A null flag fails on trim and the catch hides the icon; only the text "1", after
            // trimming, shows it.
            if(mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);
            }else {
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.invoiceFlag.setVisibility(View.GONE);
        }

        // Compared in lower case against each ORDER_STATUS string. A null status shows the s icon,
        // and text matching none of the four shows o.
        if (mValues.get(position).getStatus() != null) {
            if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.SENT.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.DISPATCHED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.d));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.VIEWED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.v));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.CANCEL.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.c));
            } else {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.o));
            }
        } else {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
        }
        // Read at bind time, so each bind sets a new invoice listener holding the path of the item
        // now shown.
        final String invoicePath = mValues.get(position).getInvoicePath();
        holder.invoiceFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the session check, the navigation or the download ends the
                // tap with a message.
                try {
                    SessionManager sessionManager = new SessionManager(mContext);
                    // Without plus access, the payment notification page opens, tagged with the
                    // invoice download as its reason.
                    if (!sessionManager.isHavePlusAccess()) {
                        Bundle args = new Bundle();
                        args.putString("imageType", "Invoice Download");
                        mListener.onLoadPage(R.id.nav_payment_notification, args);
                    } else {
                        // A null or empty path ends the tap with no message and no download.
                        if (invoicePath!= null && !invoicePath.isEmpty()) {

                            Toast.makeText(mActivity, "Invoice downloading", Toast.LENGTH_SHORT).show();
                            Uri downloadUri = Uri.parse(invoicePath);
                            // The parsed path is handed to Constants.downloadManger with a fixed
                            // title; a throw there is caught and reported below.
                            Constants.downloadManger(mActivity,
                                    downloadUri, "Margin Free Medicines Invoice");
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(mActivity, "Unable to download...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The row tap reads user details only after the login check.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager session = new SessionManager(mActivity);
                session.checkLogin();
                HashMap<String, String> user = session.getUserDetails();


                Bundle args = new Bundle();
                String userId = user.get("Id");
                args.putString("userId",userId);

                String custtype = user.get("userType");
                args.putString("custtype",custtype);

                args.putString("orderNo",holder.mItem.getOrderNo());


                // The listener is called without a null check, so this adapter must be given a
                // non-null one.
                mListener.onLoadPage(R.id.nav_view_order,args);

                // The selection flips after the page request, by the holder's current adapter
                // position.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                }
                else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated, plus the order now bound
     * to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon,invoiceFlag;
        public final TextView title,amount,orderNo,orderDate;
        public final ImageView remarkImageView;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgIcon = (ImageView) view.findViewById(R.id.icon);
            invoiceFlag = (ImageView) view.findViewById(R.id.invoiceFlag);
            title = (TextView) view.findViewById(R.id.title);
            amount = (TextView) view.findViewById(R.id.amount);
            orderNo = (TextView) view.findViewById(R.id.orderNo);
            orderDate = (TextView) view.findViewById(R.id.orderDate);
            remarkImageView = (ImageView) view.findViewById(R.id.remarkImageView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
