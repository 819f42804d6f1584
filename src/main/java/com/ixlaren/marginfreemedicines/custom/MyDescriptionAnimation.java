package com.ixlaren.marginfreemedicines.custom;

import com.glide.slider.library.animations.DescriptionAnimation;

/**
 * The slide animation of the app's sliders.
 */
public class MyDescriptionAnimation extends DescriptionAnimation {
}
