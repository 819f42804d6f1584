// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library.animations;

import android.view.View;

/**
 * Hooks a SliderLayout calls on the leaving and the arriving slide's view when the page changes.
 */
public interface BaseAnimationInterface {

    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
