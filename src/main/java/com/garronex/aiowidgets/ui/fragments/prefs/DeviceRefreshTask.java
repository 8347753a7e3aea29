/*
 * Runnable that calls refresh on an AioPreferencesDeviceFragment it reaches only through a weak
 * reference, so a posted task does not keep the fragment alive. Once the fragment has been
 * collected or clearFragment has been called, run does nothing.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import java.lang.ref.WeakReference;

/**
 * Refreshes the device prefs fragment, if it is still alive.
 */
final class DeviceRefreshTask implements Runnable {

   public DeviceRefreshTask(final AioPreferencesDeviceFragment fragment) {
      mFragmentReference = new WeakReference<AioPreferencesDeviceFragment>(fragment);
   }

   @Override
   public final void run() {
      final AioPreferencesDeviceFragment fragment = mFragmentReference.get();
      if (fragment != null) {
         fragment.refresh();
      }
   }

   /**
    * The reference cannot be set again, so every later run is a no-op.
    */
   public final void clearFragment() {
      mFragmentReference.clear();
   }

   private final WeakReference<AioPreferencesDeviceFragment> mFragmentReference;

}
