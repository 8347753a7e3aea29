/*
 * Callback that WeatherPanel fires when its visible weather icon with a drawable is tapped.
 */
package com.garronex.aiowidgets.ui.views;

public interface IconClickListener {
	void onIconClick();
}
