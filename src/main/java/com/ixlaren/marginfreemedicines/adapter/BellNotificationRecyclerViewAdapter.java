package com.ixlaren.marginfreemedicines.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.BellNotification;

import java.util.List;

public class BellNotificationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<BellNotification> mValues;

    public BellNotificationRecyclerViewAdapter(FragmentActivity activity, List<BellNotification> items, OnFragmentInteractionListener listener) {
        mValues = items;
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<BellNotification> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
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
