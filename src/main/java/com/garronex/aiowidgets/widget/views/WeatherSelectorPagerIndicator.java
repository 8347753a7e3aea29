package com.garronex.aiowidgets.widget.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garronex.aiowidgets.R;

/**
 * Pager indicator showing a left or right arrow, switching between them with an optional cross-fade.
 * */

public final class WeatherSelectorPagerIndicator extends FrameLayout
{
    private ImageView arrowImage;

    private Drawable leftDrawable, rightDrawable;

    /**
     * False matches the left arrow set in init.
     */
    private boolean showingRight;


    /**
     * Inflates its layout, keeps its image view and loads both arrow drawables.
     *
     * */

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_weather_selector_indicator, this);

        // The layout must hold an ImageView with this id, since showLeft and showRight use it
        // without a null check.
        arrowImage = (ImageView) findViewById(R.id.pager_indicator_image);

        // start with the left arrow
        arrowImage.setImageResource(R.drawable.pgi_weaz_select_left);

        setBackgroundResource(R.drawable.pgi_weaz_select);

        Resources res = getResources();

        // These instances serve the transitions and direct swaps; the first image was set by
        // resource id, so they appear only after a switch.
        leftDrawable = res.getDrawable(R.drawable.pgi_weaz_select_left);

        rightDrawable = res.getDrawable(R.drawable.pgi_weaz_select_right);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorPagerIndicator(Context context)
    {
        super(context);

        init(context);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorPagerIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }


    /**
     * Releases the image view and the arrow drawables and removes all child views, called by {@link #onDetachedFromWindow()}; the indicator cannot be used afterwards until it is attached again.
     * */

    public final void release()
    {
        // we do not need those references anymore
        arrowImage = null;

        if(leftDrawable != null)
        {
            // Clearing the callback unlinks the drawable from whatever last held it.
            leftDrawable.setCallback(null);

            leftDrawable = null;
        }

        if(rightDrawable != null)
        {
            rightDrawable.setCallback(null);

            rightDrawable = null;
        }

        // After this arrowImage is null, so showLeft or showRight throws if the side actually
        // changes; a call for the side already shown returns before using it.
        removeAllViews();
    }


    /**
     * Switches to the left arrow, cross-fading if animated.
     *
     * */

    public final void showLeft(boolean animated)
    {
        // only perform the arrows change if necessary
        if(showingRight)
        {
            if(animated)
            {
                // Layer order is from, to: the 300 ms transition starts on the right arrow and
                // ends on the left.
                final TransitionDrawable transition = new TransitionDrawable(new Drawable[]
                { rightDrawable, leftDrawable });

                // The view holds this TransitionDrawable, not leftDrawable itself, until the next
                // switch.
                arrowImage.setImageDrawable(transition);

                // fade the first drawable out while the second fades in
                transition.setCrossFadeEnabled(true);

                // transition
                transition.startTransition(300);
            }

            else
            {
                arrowImage.setImageDrawable(leftDrawable);
            }

            // displaying the left one now
            showingRight = false;
        }
    }


    /**
     * Switches to the right arrow, cross-fading if animated.
     *
     * */

    public final void showRight(boolean animated)
    {
        // only perform the arrows change if necessary
        if(!showingRight)
        {
            if(animated)
            {
                // Layer order is the reverse of showLeft: the transition starts on the left arrow
                // and ends on the right.
                final TransitionDrawable transition = new TransitionDrawable(new Drawable[]
                { leftDrawable, rightDrawable });

                arrowImage.setImageDrawable(transition);

                // fade the first drawable out while the second fades in
                transition.setCrossFadeEnabled(true);

                // transition
                transition.startTransition(300);
            }

            else
            {
                arrowImage.setImageDrawable(rightDrawable);
            }

            // displaying the right one now
            showingRight = true;
        }
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // rebuild the views and drawables released by the last detach
        if(arrowImage == null)
        {
            init(getContext());

            if(showingRight)
            {
                arrowImage.setImageDrawable(rightDrawable);
            }
        }
    }


    @Override
    protected final void onDetachedFromWindow()
    {
        // release runs on every detach; onAttachedToWindow rebuilds the indicator when reattached.
        super.onDetachedFromWindow();

        // release views and drawables
        release();
    }
}
