package com.ixlaren.marginfreemedicines.fragment;

import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;

import java.util.List;

/**
 * Create order in fast mode: retailers and products come from the tables that
 * SynchronizeSalesmanFragment filled, so picking them needs no network. The order is sent the same
 * way as in CreateOrderSMFragment.
 */
public class CreateOrderSMOfflineFragment extends CreateOrderSMFragment {

    @Override
    protected List<Order> findRetailers(String term) {
        return new DBHelper(appContext).getOfflineRetailers(term);
    }

    @Override
    protected List<Product> findProducts(String term) {
        return new DBHelper(appContext).getOfflineProducts(stockistId, term);
    }
}
