/*
 * Configures a BaseDialog with a warning icon and Cancel and OK buttons. OK launches the system
 * location settings screen.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.garronex.aiowidgets.R;

/**
 * Presents the "location is off" warning. OK opens the system location settings; the caller
 * retries once the user comes back.
 */
public final class LocationProviderDialog
        extends BaseDialog
{
    @Override
    protected final void configure()
    {
        this.setIconRes(R.drawable.ic_warning_rotation);
        this.setNegativeRes(R.string.cancel);
        this.setPositiveRes(R.string.ok);
    }

    @Override
    final void onPositiveClick()
    {
        // getActivity is null once the fragment is detached, and then the click does nothing.
        final Activity activity = getActivity();
        if (activity != null)
        {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
