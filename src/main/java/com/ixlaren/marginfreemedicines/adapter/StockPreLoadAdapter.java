/*
 * Shows a stockist list that the caller supplies, rather than one fetched by search, in the same
 * dropdown row layout as the autocomplete adapter.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.util.List;

public class StockPreLoadAdapter extends BaseAdapter {
    private FragmentActivity mActivity;
    /**
     * May be null; getCount then reports 0, so getItem and getView are never asked for a row.
     */
    private List<Stockist> resultList;

    public StockPreLoadAdapter(FragmentActivity act, List<Stockist> rList) {

        mActivity = act;
        resultList = rList;
    }

    @Override
    public int getCount() {
        return (resultList == null) ? 0 : resultList.size();
    }

    @Override
    public Stockist getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list reference in place of the old one, instead of appending to it, then
     * refreshes the view; it always returns true.
     */
    public boolean addAll(List<Stockist> stockistList){
        this.resultList = stockistList;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stocklist_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.stockTitle)).setText(getItem(position).getStockistName());
        ((TextView) convertView.findViewById(R.id.stockSubTitle)).setText(""+ getItem(position).getsAddress());
        return convertView;
    }

}
