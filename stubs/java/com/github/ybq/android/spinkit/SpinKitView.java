// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), written from its callers.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress view: here a plain indeterminate ProgressBar, used in layouts and shown or hidden
 * with setVisibility.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
