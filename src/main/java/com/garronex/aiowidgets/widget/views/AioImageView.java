package com.garronex.aiowidgets.widget.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * ImageView that loads its image asynchronously and fades between the old and the new image when visible.
 * */

public final class AioImageView extends ImageView implements Animator.AnimatorListener
{
    private ImageLoadTask loadTask;

    /**
     * -1 marks no known image, so setImage with any other id starts a load; 0 is stored after a
     * load yields no drawable.
     */
    private int currentImageRes = -1, pendingImageRes = -1;

    private ObjectAnimator fadeInAnimator, fadeOutAnimator;

    private boolean attached = false;

    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();


    /**
     * Shows a loaded image, fading it in if the view is attached and visible.
     *
     * */

    final void onImageLoaded(final int imageRes, final Drawable image)
    {
        // the load is done, drop the task
        loadTask = null;

        // Start transparent so the fade-in below runs from 0 to 1.
        setAlpha(0);

        if(image == null)
        {
            setImageDrawable(null);

            // Recording 0 instead of imageRes means a later setImage with the same id tries the
            // load again, unless that id is 0.
            currentImageRes = 0;

            setAlpha(1);
        }

        else
        {
            setImageDrawable(image);

            currentImageRes = imageRes;

            // Off-screen or detached views skip the animation and show the image at once.
            if(isVisibleOnScreen() && attached)
            {
                cancelFadeIn();

                // No listener is added, so the end of this fade never reaches onAnimationEnd.
                fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 1);

                fadeInAnimator.setInterpolator(interpolator);

                fadeInAnimator.setDuration(150);

                fadeInAnimator.start();
            }

            else
            {
                setAlpha(1);
            }
        }
    }


    /**
     * Checks whether part of this view is visible on screen, used to decide whether to animate.
     * */

    private boolean isVisibleOnScreen()
    {
        final Rect clippedRect = new Rect();

        getHitRect(clippedRect);

        // Returns false when the view is entirely clipped or off screen.
        return getLocalVisibleRect(clippedRect);
    }


    /**
     * Hides the view and starts loading the pending image in the background.
     *
     * */

    private void startLoad()
    {
        // set this object invisible
        setAlpha(0);

        loadTask = new ImageLoadTask(this);

        // The pool executor lets several views load at once instead of queuing on the serial
        // default executor of AsyncTask.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingImageRes);
    }


    /**
     * Cancels the current image load if any.
     * */

    private void cancelLoad()
    {
        if(loadTask != null)
        {
            loadTask.cancel(true);

            loadTask = null;
        }
    }


    /**
     * Cancels the fade in animator if any.
     * */

    private void cancelFadeIn()
    {
        if(fadeInAnimator != null)
        {
            // Listeners are removed first because cancel notifies onAnimationCancel and
            // onAnimationEnd.
            fadeInAnimator.removeAllListeners();

            fadeInAnimator.cancel();

            fadeInAnimator = null;
        }
    }


    /**
     * Cancels the fade out animator if any.
     * */

    private void cancelFadeOut()
    {
        if(fadeOutAnimator != null)
        {
            // Listeners are removed before cancel, or onAnimationEnd would still match the
            // fade-out and start a load for a superseded image.
            fadeOutAnimator.removeAllListeners();

            fadeOutAnimator.cancel();

            fadeOutAnimator = null;
        }
    }


    @Override
    public final void onAnimationCancel(Animator animation)
    {
        // we do not need this reference anymore
        animation.removeAllListeners();
    }


    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // we do not need this reference anymore
        animation.removeAllListeners();

        // Only the fade-out registers this listener, so this is the only path from an animation to
        // startLoad.
        if(animation == fadeOutAnimator)
        {
            // old image faded out, load the new one
            startLoad();
        }
    }


    @Override
    public final void onAnimationRepeat(Animator animation)
    {
    }


    @Override
    public final void onAnimationStart(Animator animation)
    {
    }


    public AioImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public AioImageView(Context context)
    {
        super(context);
    }


    /**
     * {@inheritDoc}
     * */

    public AioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // attachment acknowledged
        attached = true;
    }


    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // detachment acknowledged
        attached = false;

        // cancel any pending animation
        cancelFadeOut();

        // cancel any pending load
        cancelLoad();

        // cancel any pending animation
        cancelFadeIn();

        // The pending load was cancelled, so forgetting the id makes the next setImage reload even
        // the same id.
        currentImageRes = -1;
    }


    /**
     * Shows the given image resource, fading out the current image first if it is visible.
     *
     * */

    public final void setImage(int imageRes)
    {
        // no need to modify the existing image if any
        if(imageRes != currentImageRes)
        {
            // cancel any pending load
            cancelLoad();

            // do not need those animations anymore
            cancelFadeOut();

            // do not need those animations anymore
            cancelFadeIn();

            if(imageRes != currentImageRes)
            {
                // While fading or loading the id stays -1, so repeating the same setImage cancels
                // and restarts the work.
                currentImageRes = -1;

                // refer to already loaded image if any
                Drawable loadedImage = getDrawable();

                // detach the old drawable from this view
                if(loadedImage != null)
                {
                    loadedImage.setCallback(null);
                }

                // mark target for the load
                pendingImageRes = imageRes;

                // Fade out only when something is shown on an attached, visible view; otherwise
                // load at once.
                if(loadedImage != null && attached && isVisibleOnScreen())
                {
                    // make sure no other animation is pending
                    cancelFadeOut();

                    // fade out the current image, the load starts when it ends
                    fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 0);

                    fadeOutAnimator.setInterpolator(interpolator);

                    fadeOutAnimator.setDuration(200);

                    // The load starts from onAnimationEnd once this fade-out finishes.
                    fadeOutAnimator.addListener(this);

                    fadeOutAnimator.start();
                }

                else
                {
                    // actually load the image
                    startLoad();
                }
            }
        }
    }
}
