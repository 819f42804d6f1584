// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library.tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside a SliderLayout.
 */
public class ViewPagerEx extends ViewPager {

    /** Page change callbacks, as SliderLayout.addOnPageChangeListener takes them. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
