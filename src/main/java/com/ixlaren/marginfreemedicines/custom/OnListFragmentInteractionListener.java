package com.ixlaren.marginfreemedicines.custom;

import android.net.Uri;

import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;

/**
 * Callbacks from list rows and popups to the activity or fragment that hosts them.
 */
public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(String item);

    void onListFragmentInteraction(Product item);

    void onListFragmentInteraction(Order item);

    void onListFragmentInteraction(Stockist item);

    void onListFragmentInteraction(Search item);

    void onListFragmentInteraction(Uri uri);
}
