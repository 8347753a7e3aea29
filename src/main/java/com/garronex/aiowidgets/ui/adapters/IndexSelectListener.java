package com.garronex.aiowidgets.ui.adapters;

/**
 * Indexes run page * 4 + column, so 0..7 across the two selector pages.
 */
public interface IndexSelectListener {

    /**
     * Called when the item at the given index is selected.
     */
    void onIndexSelected(int index);
}
