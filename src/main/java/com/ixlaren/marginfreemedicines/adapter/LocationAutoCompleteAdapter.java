package com.ixlaren.marginfreemedicines.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.FragmentActivity;

import com.ixlaren.marginfreemedicines.model.Location;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.util.ArrayList;
import java.util.List;

public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private List<Location> resultList = new ArrayList<>();

    public LocationAutoCompleteAdapter(FragmentActivity act) {
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Location getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
