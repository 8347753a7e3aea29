/*
 * ImageView that swaps drawable resources with a fade. setImage fades the current image out,
 * ImageLoadTask loads the new resource in the background, and onImageLoaded fades it in. The fades
 * are skipped when the view has no drawable, is detached or is not visible on screen; the load
 * then starts at once and the image appears at full alpha. The view listens only to the fade-out,
 * so onAnimationEnd starts the load when that fade finishes. Detaching cancels any pending load
 * and fades.
 */
package com.garronex.aiowidgets.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public final class AioImageView extends ImageView
      implements Animator.AnimatorListener {

   public AioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
   }

   public AioImageView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
   }

   public AioImageView(final Context context) {
      super(context);
   }

   /**
    * A request for the resource already shown does nothing. Otherwise any load or fade in flight
    * is cancelled before the new request replaces it.
    */
   public final void setImage(final int resId) {
      if (resId != imageResId) {
         cancelLoad();
         cancelFadeOut();
         cancelFadeIn();

         if (resId != imageResId) {
            // Marks no image as current while the new one loads, so a later call with the old
            // image's id is not ignored as a duplicate.
            imageResId = -1;

            Drawable oldDrawable = getDrawable();
            if (oldDrawable != null) {
               oldDrawable.setCallback(null);
            }
            requestedResId = resId;

            // With no old image, or no visible one, there is nothing to fade out, so the load
            // starts directly.
            if (oldDrawable == null || !attached || !isVisibleOnScreen()) {
               startLoad();
            } else {
               cancelFadeOut();
               // Fades from the current alpha to 0 over 200 ms; when the fade ends, onAnimationEnd
               // starts the load.
               fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f});
               fadeOutAnimator.setInterpolator(interpolator);
               fadeOutAnimator.setDuration(200);
               fadeOutAnimator.addListener(this);
               fadeOutAnimator.start();
            }
         }
      }
   }

   @Override
   public final void onAnimationCancel(final Animator animator) {
      if (animator != null) {
         animator.removeAllListeners();
      }
   }

   @Override
   public final void onAnimationEnd(final Animator animator) {
      if (animator != null) {
         animator.removeAllListeners();
         // Only the fade-out drives loading, because the fade-in has no listener attached.
         if (animator == fadeOutAnimator) {
            startLoad();
         }
      }
   }

   @Override
   public final void onAnimationRepeat(final Animator animator) {
   }

   @Override
   public final void onAnimationStart(final Animator animator) {
   }

   @Override
   protected final void onAttachedToWindow() {
      super.onAttachedToWindow();
      attached = true;
   }

   @Override
   protected final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      attached = false;
      cancelFadeOut();
      cancelLoad();
      cancelFadeIn();
      // Forgetting the current id makes the next setImage load again even for the same resource,
      // since the cancelled work may have left the view at a partial alpha.
      imageResId = -1;
   }


   /**
    * Returns false when the hit rectangle is fully clipped, which makes setImage and onImageLoaded
    * skip their fades.
    */
   private boolean isVisibleOnScreen() {
      Rect bounds = new Rect();
      getHitRect(bounds);
      return getLocalVisibleRect(bounds);
   }

   private void startLoad() {
      // The view stays transparent until onImageLoaded sets its alpha.
      setAlpha(0.0f);

      loadTask = new ImageLoadTask(this);
      // The thread pool executor lets several views load in parallel instead of queuing on
      // AsyncTask's serial executor.
      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestedResId);
   }

   private void cancelLoad() {
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
   }

   private void cancelFadeIn() {
      if (fadeInAnimator != null) {
         fadeInAnimator.removeAllListeners();
         fadeInAnimator.cancel();
         fadeInAnimator = null;
      }
   }

   private void cancelFadeOut() {
      if (fadeOutAnimator != null) {
         fadeOutAnimator.removeAllListeners();
         fadeOutAnimator.cancel();
         fadeOutAnimator = null;
      }
   }

   /**
    * A null drawable means nothing was loaded: the view is cleared, shown at full alpha and
    * imageResId becomes 0. For example, setImage(0) loads null, and a second setImage(0) is then
    * ignored.
    */
   final void onImageLoaded(final int imageResId, final Drawable drawable) {
      loadTask = null;

      setAlpha(0.0f);

      if (drawable == null) {
         setImageDrawable(null);
         this.imageResId = 0;
         setAlpha(1.0f);
      } else {
         setImageDrawable(drawable);
         this.imageResId = imageResId;

         if (!isVisibleOnScreen() || !attached) {
            setAlpha(1.0f);
         } else {
            cancelFadeIn();
            fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f});
            fadeInAnimator.setInterpolator(interpolator);
            // Fades in over 150 ms from the alpha 0 set above.
            fadeInAnimator.setDuration(150);
            fadeInAnimator.start();
         }
      }
   }

   private ImageLoadTask loadTask;

   private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
   /**
    * -1 means no image is current; 0 means the last load produced no drawable.
    */
   private int imageResId = -1;
   private int requestedResId = -1;

   private ObjectAnimator fadeOutAnimator;
   private ObjectAnimator fadeInAnimator;

   private boolean attached = false;

}
