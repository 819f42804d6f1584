/*
 * Binds a list of Search results to retailer dashboard rows, each showing a stockist's name,
 * location and image. When the last row is bound it asks a LoadMoreListener for the next page, at
 * most once per list size; clear resets that guard for a fresh load. Tapping a row flips its
 * selected state in a position-keyed map. The tap then asks the OnFragmentInteractionListener to
 * open the create-order page with the user's id and type and the row's stockist details. The
 * caller's list is held by reference, so clear and addAll change it in place.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.LoadMoreListener;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class MyDashboardRTRecyclerViewAdapter extends RecyclerView.Adapter<MyDashboardRTRecyclerViewAdapter.ViewHolder> {

    /**
     * Assigned by reference, not copied: clear and addAll change the caller's list, and any
     * outside change needs a notify call before it shows.
     */
    private final List<Search> mValues;
    private final OnFragmentInteractionListener mListener;
    /**
     * Must be set before the last row is bound, because onBindViewHolder calls it without a null
     * check.
     */
    LoadMoreListener onLoadMoreListener;
    private FragmentActivity mActivity;


    /**
     * Selected adapter positions; only true entries are kept, because deselecting deletes the key.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * List size at the last bottom-reached call, so each size fires the callback once.
     */
    private int previousSize = 0;

    public MyDashboardRTRecyclerViewAdapter(FragmentActivity mActivity, List<Search> items, OnFragmentInteractionListener listener) {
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

    public void addAll(List<Search> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Also reports empty when the list reference is null.
     */
    public boolean isListEmpty() {
        return mValues == null || mValues.size() == 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dashboard_list_item_retailer, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Example: with 10 items and previousSize 0, binding position 9 calls onBottomReached(9)
        // and sets previousSize to 10. Scrolling back to row 9 does not fire again. After addAll
        // brings the size to 20, binding position 19 fires once more.
        if (position == mValues.size() - 1) {
            if (previousSize != mValues.size()) {
                onLoadMoreListener.onBottomReached(position);
                previousSize = mValues.size();
            }
        }

        holder.mItem = mValues.get(position);
        // Recycled views may still carry another row's selected state, so it is reset from the map
        // on every bind.
        holder.mView.setSelected(selectedItems.get(position, false));
        holder.sellerName.setText(holder.mItem.getStockistName());
        holder.location.setText(holder.mItem.getLocation());
        // Glide ties the request to the activity's lifecycle; no_image shows while loading and
        // when the load fails.
        Glide
                .with(mActivity)
                .load(holder.mItem.getImage())
                .apply(RequestOptions
                .placeholderOf(R.mipmap.no_image)
                .error(R.mipmap.no_image)).into(holder.sellerIcon);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SessionManager session = new SessionManager(mActivity);
                // Login is checked before the stored user details are read into the page
                // arguments.
                session.checkLogin();
                HashMap<String, String> user = session.getUserDetails();

                Bundle args = new Bundle();

                String userId = user.get("Id");
                args.putString("userId",userId);
                String custtype = user.get("userType");
                args.putString("custtype",custtype);

                args.putInt("flag",1);

                // Reads holder.mItem, the item most recently bound to this holder, not the
                // position captured when the listener was made.
                args.putString("stockistId", holder.mItem.getStockistId());
                args.putString("id", holder.mItem.getRetailerId());
                args.putString("stockistName", holder.mItem.getStockistName());
                args.putString("stockistLocation", holder.mItem.getLocation());

                // Uses the holder's current adapter position, which can differ from the bind-time
                // position after items move.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                }
                else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }


                // The page opens only when a listener was supplied; the selection toggle above
                // runs either way.
                if (null != mListener) {
                    mListener.onLoadPage(R.id.nav_create_order,args);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView sellerIcon;
        final TextView sellerName;
        final TextView location;
        Search mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            sellerIcon = (ImageView) view.findViewById(R.id.sellerIcon);
            sellerName = (TextView) view.findViewById(R.id.sellerName);
            location = (TextView) view.findViewById(R.id.location);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + sellerName.getText() + "'";
        }
    }



}
