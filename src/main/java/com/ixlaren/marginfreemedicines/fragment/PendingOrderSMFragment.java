/*
 * Lists the salesman's unsent carts, read once from the local database as one Order per retailer
 * when the view is created. An inline adapter binds them to the dashboard row layout with its icon
 * hidden, and the no-data text shows when there are none. A tap passes that cart's retailer id to
 * the host's onLoadPage for the create-order page. onAttach requires the host to implement both
 * listener interfaces, though only OnFragmentInteractionListener is kept.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;

import java.util.List;

/**
 * The salesman's carts not yet sent, one row per retailer with its line count and total. A tap
 * reopens create order for that retailer.
 */
public class PendingOrderSMFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public PendingOrderSMFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_order_salesman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once per view creation; changes to the database show only when the view is built
        // again.
        final List<Order> carts = new DBHelper(getContext()).getAllOrderGroupByRetailer();
        view.findViewById(R.id.noDataText).setVisibility(carts.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_list_item, parent, false);
                // Hidden when each row is created, since no row in this list uses an icon.
                row.findViewById(R.id.icon).setVisibility(View.GONE);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Declared final so the click listener keeps this row's cart rather than a later
                // position.
                final Order cart = carts.get(position);
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(cart.getRetailerName());
                ((TextView) holder.itemView.findViewById(R.id.orderNo)).setText(cart.getQty() + " Items");
                ((TextView) holder.itemView.findViewById(R.id.amount)).setText(Constants.RUPEE + Constants.roundStrAmount(cart.getAmount()).toPlainString());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString(Constants.RETAIL_ID, cart.getRetailerId());
                        // Only the retailer id is passed in the arguments, under RETAIL_ID.
                        mListener.onLoadPage(R.id.nav_create_order, args);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return carts.size();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required; a host that implements only one makes attach throw
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener && context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener and OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old host.
        mListener = null;
    }
}
