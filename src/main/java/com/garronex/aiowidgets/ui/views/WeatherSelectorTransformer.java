/*
 * ViewPager page transformer that shrinks a page from full size at the centre to 95% once it is
 * 0.05 of a page or more off centre. It also shifts the page horizontally toward the centre to
 * narrow the gap that the shrinking leaves.
 */
package com.garronex.aiowidgets.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class WeatherSelectorTransformer implements ViewPager.PageTransformer {

	public WeatherSelectorTransformer() {
		// Nothing to init here.
    }

	@Override
	public final void transformPage(final View view, final float position) {
		final int pageWidth = view.getWidth();
		final int pageHeight = view.getHeight();
		
        // Only the upper bound is tested, so every page to the left is transformed, while pages
        // beyond +1 keep whatever transform they last received.
        if (position <= 1.0f) {
        	// For example, with position 0.5 and a 400 by 200 page, the scale is 0.95, the
        	// horizontal margin 10 and the vertical margin 5, giving a translation of -10 + 2.5 =
        	// -7.5.
        	final float scaleFactor = Math.max(0.95f, (1.0f - Math.abs(position)));
        	final float verticalMargin = pageHeight * ((1.0f - scaleFactor) / 2.0f);
            final float horizontalMargin = pageWidth * ((1.0f - scaleFactor) / 2.0f);
            
            if (position < 0.0f) {
                view.setTranslationX(horizontalMargin - (verticalMargin / 2.0f));
            }
            else {
                view.setTranslationX((0.0f - horizontalMargin) + (verticalMargin / 2.0f));
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
	}
}
