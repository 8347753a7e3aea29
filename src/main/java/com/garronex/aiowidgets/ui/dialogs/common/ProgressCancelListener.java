package com.garronex.aiowidgets.ui.dialogs.common;

/**
 * Listener for ProgressDialogFragment.
 *
 */
public interface ProgressCancelListener
{
    /**
     * The dialog was cancelled by the user.
     *
     * @param actionCancel is the cancel associated with an action?
     */
    void onProgressCancelled(final boolean actionCancel);
}
