package com.ixlaren.marginfreemedicines.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.Product;

import java.util.List;

public class CreateOrderRTRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Product> mValues;

    public CreateOrderRTRecyclerViewAdapter(FragmentActivity activity, List<Product> items, OnListFragmentInteractionListener listener) {
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
}
