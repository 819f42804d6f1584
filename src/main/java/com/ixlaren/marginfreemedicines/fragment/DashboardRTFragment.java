/*
 * Lists stockists for a retailer by overriding PagedListFragment's hooks. createAdapter wires the
 * stockist search box and the row adapter. url adds the search term and an empty district to the
 * request parameters and names the endpoint. addPage turns each returned record into a Search row
 * and appends it. Picking a stockist from the search box asks the host, through mListener, to open
 * the create-order page with that stockist preselected.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.MyDashboardRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.adapter.StockAutoCompleteAdapter;
import com.ixlaren.marginfreemedicines.custom.DelayAutoCompleteTextView;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retailer's dashboard, and the supplier search when opened with arg "searchKey": stockists
 * page by page. A tap on one, or picking one from the search box, opens create order for it.
 */
public class DashboardRTFragment extends PagedListFragment {
    private MyDashboardRTRecyclerViewAdapter adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(View view) {
        DelayAutoCompleteTextView stockSearch = view.findViewById(R.id.stockSearchTextView);
        // Suggestions are requested from the first typed character.
        stockSearch.setThreshold(1);
        stockSearch.setAdapter(new StockAutoCompleteAdapter(getActivity()));
        stockSearch.setLoadingIndicator(view.findViewById(R.id.stock_search_loading_indicator));
        stockSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The keys create order reads for its preselection, as a dashboard row tap sends
                // them, plus the disclaimer.
                Stockist stockist = (Stockist) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putInt(Constants.FLAG, 1);
                // The stockist id is sent as a string, converted from the Stockist's value.
                args.putString(Constants.STOCKIST_ID, String.valueOf(stockist.getStockistId()));
                args.putString(Constants.STOCKIST_NAME, stockist.getStockistName());
                args.putString(Constants.STOCKIST_LOCATION, stockist.getsAddress());
                args.putString(Constants.DISCLAIMER_TEXT, stockist.getDisclaimerText());
                mListener.onLoadPage(R.id.nav_create_order, args);
            }
        });
        adapter = new MyDashboardRTRecyclerViewAdapter(getActivity(), new ArrayList<Search>(), mListener);
        // This fragment is registered as the adapter's load-more listener.
        adapter.setOnLoadMoreListener(this);
        return adapter;
    }

    @Override
    String url(JSONObject params) throws JSONException {
        // With no arguments or no SEARCH_KEY the term is empty, which gives the plain dashboard; a
        // non-empty key narrows the list to matching suppliers.
        params.put(Constants.TERM, getArguments() == null ? "" : getArguments().getString(Constants.SEARCH_KEY, ""));
        params.put(Constants.DISTRICT, "");
        return Constants.DASHBOARD_RT_PAGINATION_RET_URL;
    }

    @Override
    boolean addPage(JSONArray oList) throws JSONException {
        ArrayList<Search> stockists = new ArrayList<>();
        for (int i = 0; i < oList.length(); i++) {
            JSONObject obj = oList.getJSONObject(i);
            Search stockist = new Search();
            // Every field is read with getString, so a record missing any of these keys throws,
            // and no row of that page is added.
            stockist.setStockistId(obj.getString(Constants.STOCKIST_ID));
            stockist.setStockistName(obj.getString(Constants.STOCKIST_NAME));
            stockist.setLocation(obj.getString(Constants.STOCKIST_LOCATION));
            stockist.setImage(obj.getString(Constants.IMAGE));
            stockists.add(stockist);
        }
        adapter.addAll(stockists);
        // Reports whether the adapter holds no rows after this page is added, not whether this
        // page itself was empty.
        return adapter.isListEmpty();
    }
}
