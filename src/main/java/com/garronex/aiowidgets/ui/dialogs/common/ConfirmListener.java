/*
 * Receives the type value of a ConfirmDialog whose Yes button was pressed.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

/**
 * Listener for ConfirmDialog.
 *
 */
public interface ConfirmListener
{
    void onConfirmed(final int type);
}
