// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library.indicators;

/**
 * Holds the page indicator's visibility values; this stand-in draws no indicator.
 */
public class PagerIndicator {

    public enum IndicatorVisibility {
        Visible,
        Invisible
    }
}
