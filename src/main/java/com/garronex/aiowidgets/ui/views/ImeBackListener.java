/*
 * Callback that AioEditText invokes when the back key is released before the input method handles
 * it.
 */
package com.garronex.aiowidgets.ui.views;

public interface ImeBackListener {

   public void onImeBack();

}
