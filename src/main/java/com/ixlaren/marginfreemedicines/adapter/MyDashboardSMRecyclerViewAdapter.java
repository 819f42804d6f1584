/*
 * Binds a list of Order records to dashboard rows showing the retailer name, order type and
 * number, rupee amount, date and status icon. Remark and invoice icons appear according to their
 * flags. Paging works like the other adapters: binding the last row calls the LoadMoreListener
 * once per list size, and clear resets that size. Tapping a row adds a ViewOrderSMFragment for
 * that order over the dashboard fragment, which is hidden. The tap then flips the row's selection
 * and passes the order to the OnListFragmentInteractionListener. The caller's list is held and
 * changed by reference.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.fragment.DashboardSMFragment;
import com.ixlaren.marginfreemedicines.fragment.ViewOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class MyDashboardSMRecyclerViewAdapter extends RecyclerView.Adapter<MyDashboardSMRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself; clear and addAll change it in place.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Called without a null check when the last row binds, so it must be set first.
     */
    LoadMoreListener onLoadMoreListener;
    private FragmentActivity mActivity;
    /**
     * Positions whose rows are selected; deselecting removes the key, not just its value.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Size at the last bottom-reached call; holds repeat binds of the last row to one callback per
     * size.
     */
    private int previousSize = 0;

    public MyDashboardSMRecyclerViewAdapter(FragmentActivity mActivity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.mActivity = mActivity;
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
                .inflate(R.layout.fragment_dashboard_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Example: 15 orders, previousSize 0, binding row 14 fires onBottomReached(14) and stores
        // 15. Rebinding row 14 stays silent until the list grows, for example to 30, when row 29
        // fires.
        if (position == mValues.size() - 1) {
            if (previousSize != mValues.size()) {
                onLoadMoreListener.onBottomReached(position);
                previousSize = mValues.size();
            }
        }

        holder.mItem = mValues.get(position);
        // Reset on every bind so a recycled view does not keep the previous row's selection.
        holder.mView.setSelected(selectedItems.get(position, false));
        holder.title.setText(mValues.get(position).getRetailerName());

        // The remark icon is shown only when the flag equals 1; any other value hides it.
        if(mValues.get(position).getIsRemarks()==1){
            holder.remarkImageView.setVisibility(View.VISIBLE);
        }else {
            holder.remarkImageView.setVisibility(View.GONE);
        }

        // Each field sits in its own try, so a failure shows a fallback for that field and leaves
        // the others bound.
        try {
            holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        }catch (Exception e){
            holder.orderNo.setText("Not available");
        }

        try {
            // If rounding or formatting the amount throws, "..." is shown in its place.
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
            // A null flag throws on trim and the catch hides the icon. A flag of " 1 " counts as
            // set after trimming.
            if(mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);
            }else {
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.invoiceFlag.setVisibility(View.GONE);
        }

        // Matching ignores case on both sides, so "Dispatched" matches DISPATCHED's string and
        // gets the d icon. A null status gets the s icon, and any unmatched text gets o.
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
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager session = new SessionManager(mActivity);
                session.checkLogin();
                HashMap<String, String> user = session.getUserDetails();


                // A new detail fragment is made for each tap, with the user's id, type and order
                // number as arguments.
                Fragment fragment = new ViewOrderSMFragment();

                Bundle args = new Bundle();
                String userId = user.get("Id");
                args.putString("userId",userId);

                String custtype = user.get("userType");
                args.putString("custtype",custtype);


                // holder.mItem is the order most recently bound to this holder, so the number
                // matches the row that was tapped.
                args.putString("orderNo",holder.mItem.getOrderNo());

                fragment.setArguments(args);

                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The dashboard is looked up by its class name as tag, so it must have been added
                // under that tag.
                Fragment currentFragment = fm.findFragmentByTag(DashboardSMFragment.class.getName());

                // Hiding keeps the dashboard fragment and its state. The back-stack entry lets
                // Back undo both the hide and the add together.
                ft.hide(currentFragment);
                ft.add(R.id.fragmentContent, fragment, fragment.getClass().getName());
                ft.addToBackStack(fragment.getClass().getName());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();

                // The selection flips after the transaction is committed, by the holder's current
                // adapter position.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                }
                else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }

                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon;
        public final ImageView invoiceFlag;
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
