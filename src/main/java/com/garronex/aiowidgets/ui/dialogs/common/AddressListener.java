package com.garronex.aiowidgets.ui.dialogs.common;

/**
 * Listener for RetryDialog. Both location screens retry an address request through it: the
 * current-location lookup or the text search.
 *
 */
public interface AddressListener
{
    /**
     * The positive button was pressed.
     *
     * @param type  the type set on RetryDialog: 1 current location, 2 text search
     * @param query the query set on RetryDialog, may be null
     */
    void onRetry(final int type, final String query);
}
