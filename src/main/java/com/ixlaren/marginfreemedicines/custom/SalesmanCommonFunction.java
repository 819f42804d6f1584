package com.ixlaren.marginfreemedicines.custom;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class SalesmanCommonFunction {

    public void loadSalesManProductSearch(FragmentActivity activity, Context context, Object TAG, OnListFragmentInteractionListener listener, String term, String salesmanId) {
    }
}
