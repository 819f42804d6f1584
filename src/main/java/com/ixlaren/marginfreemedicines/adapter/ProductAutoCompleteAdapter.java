/*
 * Supplies one stockist's product suggestions to an AutoCompleteTextView. The filter calls
 * getProductListFromServer on its worker thread; that method posts the stockist id and term,
 * blocks on a Volley RequestFuture and builds Product objects. publishResults then swaps the list
 * into resultList on the UI thread for getView. A failure here yields an empty or partial list,
 * never null.
 */
package com.ixlaren.marginfreemedicines.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.custom.AppJsonObjectRequest;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Stockist;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dropdown of one stockist's products matching the typed term, fetched from the server. Only a
 * non-empty result replaces the shown list.
 */
public class ProductAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final FragmentActivity mActivity;
    /**
     * Fixed at construction, so every request is scoped to this stockist's id.
     */
    private final Stockist mStockist;
    /**
     * Made on the first request and reused after that.
     */
    private RequestQueue requestQueue;
    private List<Product> resultList = new ArrayList<>();

    public ProductAutoCompleteAdapter(FragmentActivity act, Stockist stockist) {
        mActivity = act;
        mStockist = stockist;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Product getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.stocklist_dropdown_list_item, parent, false);
        }
        Product product = getItem(position);
        ((TextView) convertView.findViewById(R.id.stockTitle)).setText(product.getProductName());
        ((TextView) convertView.findViewById(R.id.stockSubTitle)).setText(product.getCompany() + "  PTR" + Constants.RUPEE + product.getPtr().toPlainString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the filter's worker thread, so it may block on the request.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and gives count 0.
                if (constraint != null) {
                    List<Product> products = getProductListFromServer(constraint.toString());
                    // getProductListFromServer returns a list on every path, so size() needs no
                    // null check.
                    filterResults.values = products;
                    filterResults.count = products.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or failed result keeps the previous resultList and only invalidates.
                // With no convertResultToString override, a picked Product becomes field text
                // through its toString.
                if (results != null && results.count > 0) {
                    resultList = (List<Product>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks up to 30 seconds for the answer; a failure gives an empty list.
     */
    private List<Product> getProductListFromServer(String term) {
        // Filled item by item, so an error partway through still returns the products parsed
        // before it.
        List<Product> list = new ArrayList<>();
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.STOCKIST_ID, mStockist.getStockistId());
            params.put(Constants.TERM, term);
            params.put(Constants.APP_TYPE, Constants.APP_TYPE_VAL);
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            AppJsonObjectRequest request = new AppJsonObjectRequest(mActivity.getApplicationContext(), Request.Method.POST,
                    Constants.PRODUCT_URL, params, future, future);
            // Each attempt waits 20 seconds, with up to 3 retries at the default backoff;
            // future.get stops waiting after 30 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(mActivity);
            }
            requestQueue.add(request);

            // A reply without the result list throws here, and the catch then returns the list as
            // it stands, still empty.
            JSONArray oList = future.get(30, TimeUnit.SECONDS).getJSONArray(Constants.RES_LIST);
            for (int i = 0; i < oList.length(); i++) {
                JSONObject obj = oList.getJSONObject(i);
                Product product = new Product();
                product.setProductId(obj.getString(Constants.PROD_ID));
                product.setProductName(obj.getString(Constants.PROD_NAME));
                product.setCompany(obj.getString(Constants.COMPANY));
                // PTR arrives as a string; a non-numeric value throws NumberFormatException and
                // stops the loop at this entry.
                product.setPtr(new BigDecimal(obj.getString(Constants.PTR)));
                product.setMRP(obj.getString(Constants.MRP));
                product.setExpiry(obj.getString(Constants.EXPIRY));
                product.setOffer(obj.getString(Constants.OFFERS));
                list.add(product);
            }
        } catch (Exception e) {
            Log.e("Retrieve failed.", "" + e);
        }
        return list;
    }
}
