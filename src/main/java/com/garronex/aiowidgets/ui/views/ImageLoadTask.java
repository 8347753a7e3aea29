/*
 * AsyncTask that loads a drawable resource for an AioImageView off the UI thread and hands the
 * result back through onImageLoaded. It holds the view weakly, so a pending load does not keep a
 * detached view alive, and a cancelled task delivers nothing.
 */
package com.garronex.aiowidgets.ui.views;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask<Integer, Void, DrawableResult> {

   public ImageLoadTask(final AioImageView imageView) {
      this.viewRef = new WeakReference<AioImageView>(imageView);
   }

   protected final DrawableResult loadDrawable(final Integer... params) {
      // Only the first parameter is used. Ids of 0 or below give a null result, which the view
      // receives as id 0 with no drawable.
      final int resId = params != null ? params[0] : -1;
      if (resId > 0) {
         final AioImageView imageView = viewRef.get();
         if (imageView != null && !isCancelled()) {
            final Drawable drawable = resId <= 0 ? null :
                  imageView.getResources().getDrawable(resId);
            return new DrawableResult(drawable, resId);
         }
      }
      return null;
   }

   protected final void applyResult(final DrawableResult result) {
      // Skipped after cancellation, as by AioImageView.cancelLoad, so a superseded load never
      // overwrites a newer request.
      if (!isCancelled()) {
         final AioImageView view = viewRef.get();
         if (view != null) {
            view.onImageLoaded(result == null ? 0 : result.getResId(),
                  result == null ? null : result.getDrawable());
            viewRef.clear();
         }
      }
   }

   @Override
   protected final DrawableResult doInBackground(final Integer... params) {
      return loadDrawable(params);
   }

   @Override
   protected final void onPostExecute(final DrawableResult result) {
      applyResult(result);
   }

   private final WeakReference<AioImageView> viewRef;

}
