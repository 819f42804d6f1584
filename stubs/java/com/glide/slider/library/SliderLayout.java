// Stand-in for the glide slider library (com.glide.slider.library), written from its callers.
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.BaseAnimationInterface;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the added slides. While auto-cycling it moves to the next slide every duration ms,
 * from the last back to the first. This stand-in draws no page indicator.
 */
public class SliderLayout extends RelativeLayout {
    public enum Transformer {
        Default,
        Accordion,
        Stack
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final SparseArray<View> slideViews = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPagerEx pager;
    private final SlideAdapter adapter = new SlideAdapter();
    private BaseAnimationInterface animation;
    private long duration = 4000;
    private int currentPosition;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (!slides.isEmpty()) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View leaving = slideViews.get(currentPosition);
                View arriving = slideViews.get(position);
                currentPosition = position;
                if (animation != null && leaving != null && arriving != null) {
                    animation.onPrepareCurrentItemLeaveScreen(leaving);
                    animation.onPrepareNextItemShowInScreen(arriving);
                    animation.onCurrentItemDisappear(leaving);
                    animation.onNextItemAppear(arriving);
                }
            }
        });
    }

    public void setPresetTransformer(final Transformer transformer) {
        if (transformer == Transformer.Default) {
            pager.setPageTransformer(false, null);
            return;
        }
        // Stack draws the pages in reverse order, so the incoming page lies under the outgoing one.
        pager.setPageTransformer(transformer == Transformer.Stack, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                if (transformer == Transformer.Accordion) {
                    // The page folds towards its outer edge as it moves off.
                    page.setPivotX(position < 0 ? 0 : page.getWidth());
                    page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
                } else {
                    // The incoming page stays in place while the outgoing one slides away.
                    page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
                }
            }
        });
    }

    /**
     * This stub ignores the preset and draws no indicator, whereas the library's SliderLayout
     * places its built-in page indicator at the chosen preset position.
     */
    public void setPresetIndicator(PresetIndicators indicator) {
    }

    /**
     * This has an empty body in this stub, while in the library it shows or hides the page
     * indicator, which this stub never creates.
     */
    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        this.animation = animation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void startAutoCycle() {
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, duration);
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(nextSlide);
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        adapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        slides.clear();
        adapter.notifyDataSetChanged();
    }

    public int getSliderCount() {
        return slides.size();
    }

    public BaseSliderView getSlider(int position) {
        return slides.get(position);
    }

    /** Builds each slide's view when the pager needs it; a data change rebuilds them all. */
    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            slideViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            if (slideViews.get(position) == object) {
                slideViews.remove(position);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
