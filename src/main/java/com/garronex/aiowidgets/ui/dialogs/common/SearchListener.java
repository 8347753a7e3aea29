package com.garronex.aiowidgets.ui.dialogs.common;

/**
 * Listener for RenameDialog.
 *
 */
public interface SearchListener
{
    /**
     * The dialog was confirmed with the given text, which may be empty.
     */
    void renameEntry(final String newLabel);
}
