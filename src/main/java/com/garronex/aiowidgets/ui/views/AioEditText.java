/*
 * EditText that notifies a registered ImeBackListener when the back key is released, before the
 * input method handles the key.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public final class AioEditText extends EditText {

   public AioEditText(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
   }

   public AioEditText(final Context context, final AttributeSet attrs) {
      super(context, attrs);
   }

   public AioEditText(final Context context) {
      super(context);
   }

   @Override
   public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
      // Only ACTION_UP counts, so one back press notifies once. The event still goes to the
      // superclass afterwards, so default back handling is unchanged.
      if (mListener != null && keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_UP) {
         mListener.onImeBack();
      }
      return super.onKeyPreIme(keyCode, event);
   }

   public final void setListener(final ImeBackListener listener) {
      mListener = listener;
   }

   /**
    * After this the back key reaches only the default handling.
    */
   public final void clearListener() {
      mListener = null;
   }

   private ImeBackListener mListener;

}
