package com.garronex.aiowidgets.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class WeatherPagerTransformer implements ViewPager.PageTransformer {

   @Override
   public final void transformPage(final View view, final float position) {
      final int width = view.getWidth();

      // Position is the page offset in page widths: 0 is centred and -1 is one full page to the
      // left.
      if (position < -1) { // Off screen to the left.
         view.setAlpha(0);
      } else if (position <= 0) { // Default slide to the left.
         view.setAlpha(1);
         view.setTranslationX(0);
         view.setScaleX(1);
         view.setScaleY(1);
      } else if (position <= 1) { // Fading the page out on the right side.
         // Counteract the default slide so the page stays in place while it fades and shrinks.
         view.setAlpha(1 - position);
         view.setTranslationX(-width * position);
         // Scale shrinks linearly from 1 at position 0 to 0.8 at position 1; for example, position
         // 0.5 gives 0.9.
         final float scaleFactor = 0.8f + (1 - 0.8f) * (1 - Math.abs(position));
         view.setScaleX(scaleFactor);
         view.setScaleY(scaleFactor);
      } else {
         view.setAlpha(0);
      }
   }

}
