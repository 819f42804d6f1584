package com.ixlaren.marginfreemedicines.custom;

import android.os.Bundle;

/**
 * Implemented by the home activities: a fragment asks its activity to load the page of a drawer id.
 */
public interface OnFragmentInteractionListener {
    void onLoadPage(int pageId, Bundle args);
}
