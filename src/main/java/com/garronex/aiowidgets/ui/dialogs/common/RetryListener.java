package com.garronex.aiowidgets.ui.dialogs.common;

import com.garronex.aiowidgets.ui.adapters.IconEntry;

/**
 * Listener for IconSelectorDialog.
 *
 */
public interface RetryListener
{
    /**
     * The icon of the given entry was chosen.
     */
    void applyEntryChange(final IconEntry changes);
}
