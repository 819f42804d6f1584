// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library.animations;

import android.view.View;

/**
 * Fades a slide's description out as it leaves and in as it arrives. The description is the child
 * tagged DESCRIPTION_TAG; a slide without one is left alone.
 */
public class DescriptionAnimation implements BaseAnimationInterface {
    public static final String DESCRIPTION_TAG = "description";

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        fade(current, 0f);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View description = description(next);
        if (description != null) {
            description.setAlpha(0f);
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        fade(view, 1f);
    }

    private static void fade(View slide, float alpha) {
        View description = description(slide);
        if (description != null) {
            description.animate().alpha(alpha).setDuration(400);
        }
    }

    private static View description(View slide) {
        return slide == null ? null : slide.findViewWithTag(DESCRIPTION_TAG);
    }
}
