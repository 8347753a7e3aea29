/*
 * Two-state indicator that shows a left or a right drawable in an image view inflated from a
 * layout, starting on the left. showLeft and showRight do nothing when the indicator is already in
 * the requested state. Otherwise they either set the target drawable directly or cross-fade to it
 * from the other one over 300 ms with a TransitionDrawable. release also runs on detach and drops
 * the image view and drawables, so a show call that changes state needs the views from init and
 * must not follow release.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garronex.aiowidgets.R;

public final class WeatherSelectorPagerIndicator extends FrameLayout {

   public WeatherSelectorPagerIndicator(final Context context, final AttributeSet attrs,
                                        final int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   public WeatherSelectorPagerIndicator(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public WeatherSelectorPagerIndicator(final Context context) {
      super(context);
      init(context);
   }

   public final void showLeft(final boolean animate) {
      if (showingRight) {
         if (animate) {
            // A new TransitionDrawable is built from the two cached drawables on each switch.
            // Cross-fade makes the first layer fade out while the second fades in, instead of
            // drawing the second over the first.
            final TransitionDrawable transition = new TransitionDrawable(
                  new Drawable[]{rightDrawable, leftDrawable});
            indicatorImage.setImageDrawable(transition);
            transition.setCrossFadeEnabled(true);
            transition.startTransition(300); // Animation time
         } else {
            indicatorImage.setImageDrawable(leftDrawable);
         }
         // The flag flips at once, so a reverse call during the fade starts a new transition from
         // the other end rather than from the current blend.
         showingRight = false;
      }
   }

   public final void showRight(final boolean animate) {
      if (!showingRight) {
         if (animate) {
            final TransitionDrawable transition = new TransitionDrawable(
                  new Drawable[]{leftDrawable, rightDrawable});
            indicatorImage.setImageDrawable(transition);
            transition.setCrossFadeEnabled(true);
            transition.startTransition(300); // Animation time
         } else {
            indicatorImage.setImageDrawable(rightDrawable);
         }
         showingRight = true;
      }
   }

   /**
    * Callbacks are cleared before the references are dropped, so the drawables no longer point
    * back at any view.
    */
   public final void release() {
      indicatorImage = null;

      if (leftDrawable != null) {
         leftDrawable.setCallback(null);
         leftDrawable = null;
      }

      if (rightDrawable != null) {
         rightDrawable.setCallback(null);
         rightDrawable = null;
      }

      removeAllViews();
   }

   @Override
   protected final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      release();
   }

   private void init(final Context context) {
      final LayoutInflater layoutInflater = LayoutInflater.from(context);
      layoutInflater.inflate(R.layout.view_weather_selector_indicator, this);

      indicatorImage = (ImageView) findViewById(R.id.pager_indicator_image);
      if (indicatorImage != null) {
         // The starting image matches showingRight, which defaults to false.
         indicatorImage.setImageResource(R.drawable.pgi_weaz_select_left);
      }

      setBackgroundResource(R.drawable.pgi_weaz_select);

      // These instances are used for every later switch; if resources are null they stay null.
      final Resources r = getResources();
      if (r != null) {
         leftDrawable = r.getDrawable(R.drawable.pgi_weaz_select_left);
         rightDrawable = r.getDrawable(R.drawable.pgi_weaz_select_right);
      }
   }

   private ImageView indicatorImage;
   private Drawable  leftDrawable;
   private Drawable  rightDrawable;
   private boolean   showingRight;

}
