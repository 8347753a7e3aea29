/*
 * Sets up a BaseDialog with the rotation warning icon and one OK button that just closes it.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import com.garronex.aiowidgets.R;

/**
 * Presents a warning.
 *
 */
public final class WarningDialog
        extends BaseDialog
{
    @Override
    protected void configure()
    {
        this.setIconRes(R.drawable.ic_warning_rotation);
        this.setNegativeRes(R.string.ok);
    }
}
