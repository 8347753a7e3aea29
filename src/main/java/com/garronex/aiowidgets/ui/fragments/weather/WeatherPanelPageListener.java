/*
 * Passes page selections of the day panel pager to WeatherFragment.selectPage. The fragment is
 * held through a weak reference so the listener does not keep it alive; release clears it, after
 * which selections are dropped. Scroll events are ignored.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

/**
 * Listener for primary pager
 */
final class WeatherPanelPageListener implements ViewPager.OnPageChangeListener
{

    private final WeakReference fragmentRef;

    public WeatherPanelPageListener(WeatherFragment fragment)
    {
        fragmentRef = new WeakReference(fragment);
    }

    /**
     * Drop references to {@link WeatherFragment}
     */
    public final void release()
    {
        fragmentRef.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageSelected(int position)
    {
        // let fragment handle event if is available
        WeatherFragment wf = (WeatherFragment) fragmentRef.get();
        // Null after release or once the fragment is collected; the event is then dropped.
        if (wf != null)
        {
            wf.selectPage(position);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

}
