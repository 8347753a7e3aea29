/*
 * Runnable that a WeatherPanel posts to its Handler to refresh the clock; it holds the panel only
 * weakly, so once the panel is collected a pending post does nothing.
 */
package com.garronex.aiowidgets.ui.views;

import java.lang.ref.WeakReference;

final class PanelTimeTicker implements Runnable {

	private final WeakReference<WeatherPanel> panelRef;

	public PanelTimeTicker(final WeatherPanel weatherPanel) {
		this.panelRef = new WeakReference<WeatherPanel>(weatherPanel);
	}

	@Override
	public final void run() {
		final WeatherPanel panel = this.panelRef.get();
		
		if (panel != null) {
			panel.updateTime();
		}
	}
}
