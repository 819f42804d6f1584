// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * One slide of a SliderLayout: an image URL loaded with Glide, a click listener and a bundle of
 * extra values. Subclasses build the view.
 */
public abstract class BaseSliderView {
    protected Context context;
    private Bundle bundle;
    private String url;
    private RequestOptions requestOptions;
    private OnSliderClickListener onSliderClickListener;

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    /** This stand-in shows no progress bar while loading, so the flag is not kept. */
    public BaseSliderView setProgressBarVisible(boolean visible) {
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView();

    /**
     * Makes a click on the slide's view call the slider click listener, and loads the image into
     * target with the request options.
     */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });

        Glide.with(context)
                .load(url)
                .apply(requestOptions != null ? requestOptions : new RequestOptions())
                .into(target);
    }
}
