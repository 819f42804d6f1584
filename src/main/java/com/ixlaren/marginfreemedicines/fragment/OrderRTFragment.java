/*
 * Lists the retailer's own orders by overriding PagedListFragment's hooks. createAdapter hides the
 * search row and builds the order adapter with this fragment as its load-more listener. url names
 * the endpoint without adding parameters. addPage reads each record into an Order and appends the
 * page to the adapter.
 */
package com.ixlaren.marginfreemedicines.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.R;
import com.ixlaren.marginfreemedicines.adapter.MyOrderRTRecyclerViewAdapter;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retailer's own orders, page by page. A tap opens the order's lines; the invoice icon is
 * handled by the adapter.
 */
public class OrderRTFragment extends PagedListFragment {
    private MyOrderRTRecyclerViewAdapter adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(View view) {
        // This list does not use the search row of the shared layout.
        view.findViewById(R.id.searchRow).setVisibility(View.GONE);
        adapter = new MyOrderRTRecyclerViewAdapter(getActivity(), getContext(), new ArrayList<Order>(), mListener);
        adapter.setOnLoadMoreListener(this);
        return adapter;
    }

    @Override
    String url(JSONObject params) {
        // No extra parameters are added for this list.
        return Constants.DASHBOARD_PAGINATION_RET_URL;
    }

    @Override
    boolean addPage(JSONArray oList) throws JSONException {
        ArrayList<Order> orders = new ArrayList<>();
        for (int i = 0; i < oList.length(); i++) {
            JSONObject obj = oList.getJSONObject(i);
            Order order = new Order();
            // Every field, including INVOICE_PATH and IS_REMARK, is read with a throwing getter,
            // so one record missing any key means none of that page's rows are added.
            order.setOrderNo(obj.getString(Constants.ORDER_NO));
            order.setOrderType(obj.getString(Constants.ORDER_TYPE));
            order.setOrderDate(obj.getString(Constants.ORDER_DATE));
            order.setStatus(obj.getString(Constants.STATUS));
            order.setAmount(obj.getString(Constants.AMOUNT));
            order.setStockistName(obj.getString(Constants.STOCKIST_NAME));
            order.setInvoiceFlag(obj.getString(Constants.INVOICE_FLAG));
            order.setInvoicePath(obj.getString(Constants.INVOICE_PATH));
            order.setIsRemarks(obj.getInt(Constants.IS_REMARK));
            orders.add(order);
        }
        adapter.addAll(orders);
        // Reports whether the adapter holds no rows after this page is added.
        return adapter.isListEmpty();
    }
}
