package com.ixlaren.marginfreemedicines.custom;

/**
 * Called by a paged list adapter when its last row is bound, so the next page can be loaded.
 */
public interface LoadMoreListener {
    void onBottomReached(int position);
}
