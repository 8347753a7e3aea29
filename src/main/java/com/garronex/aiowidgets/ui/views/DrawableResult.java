/*
 * Immutable pair of a loaded drawable and its resource id, carried from ImageLoadTask's background
 * step back to the UI thread.
 */
package com.garronex.aiowidgets.ui.views;

import android.graphics.drawable.Drawable;

final class DrawableResult {

   public DrawableResult(final Drawable drawable, final int resId) {
      this.drawable = drawable;
      this.resId = resId;
   }

   public final int getResId() {
      return resId;
   }

   public final Drawable getDrawable() {
      return drawable;
   }

   private final Drawable drawable;
   private final int      resId;

}
