package com.ixlaren.marginfreemedicines.adapter;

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
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.model.BellNotification;

import java.util.List;

/**
 * The bell notifications: short text, full text and picture.
 */
public class BellNotificationRecyclerViewAdapter extends RecyclerView.Adapter<BellNotificationRecyclerViewAdapter.ViewHolder> {
    private final List<BellNotification> mValues;
    private final FragmentActivity mActivity;

    public BellNotificationRecyclerViewAdapter(FragmentActivity activity, List<BellNotification> items, OnFragmentInteractionListener listener) {
        mValues = items;
        mActivity = activity;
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bell_notification_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BellNotification item = mValues.get(position);
        holder.title.setText(item.getShortDesc());
        holder.description.setText(item.getDescription());
        Glide.with(mActivity)
                .load(item.getImgPath())
                .apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, description;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.notificationImage);
            title = view.findViewById(R.id.notificationTitle);
            description = view.findViewById(R.id.notificationDescription);
        }
    }
}
