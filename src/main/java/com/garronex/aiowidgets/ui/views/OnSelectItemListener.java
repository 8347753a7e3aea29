/*
 * Callback a SelectorItemView invokes with the index, 0 to 3, of the tapped item.
 */
package com.garronex.aiowidgets.ui.views;

public interface OnSelectItemListener {
	void onItemSelected(SelectorItemView itemView, int position);
}
