package com.ixlaren.marginfreemedicines.custom;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlaren.marginfreemedicines.model.Stockist;

public class RetailerCommonFunction {

    public RetailerCommonFunction(FragmentActivity activity, Context context, View view, Object TAG, OnListFragmentInteractionListener listener) {
    }

    public void initiateCartPopupWindow(String fromScreen, Stockist stockist, String prodText) {
    }
}
