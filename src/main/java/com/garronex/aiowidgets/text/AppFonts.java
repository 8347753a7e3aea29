package com.garronex.aiowidgets.text;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Centralized provider for app typefaces
 *
 */
public abstract class AppFonts {

	/**
	 * Obtains the Akashi.ttf typeface
	 *
	 * @param context The application context
	 *
	 * @return A typeface object for the font
	 */
	public static Typeface getAkashiTypeface(final Context context) {
		// Each typeface is loaded once per process and then reused. After the first call the
		// context is ignored. Each font has its own lock, so loading one never waits on another.
		synchronized (akashiLock) {
			if (akashiTypeface == null) {
				akashiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Akashi.ttf");
			}
			return akashiTypeface;
		}
	}

	/**
	 * Obtains the Roboto-Light.ttf typeface
	 *
	 * @param context The application context
	 *
	 * @return A typeface object for the font
	 */
	public static Typeface getRobotoLightTypeface(final Context context) {
		synchronized (robotoLock) {
			if (robotoLightTypeface == null) {
				robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			}
			return robotoLightTypeface;
		}
	}

	/**
	 * Obtains the Dancing.ttf typeface
	 *
	 * @param context The application context
	 *
	 * @return A typeface object for the font
	 */
	public static Typeface getDancingTypeface(final Context context) {
		synchronized (dancingLock) {
			if (dancingTypeface == null) {
				dancingTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dancing.ttf");
			}
			return dancingTypeface;
		}
	}

    private static Typeface robotoLightTypeface;

    private static Typeface akashiTypeface;

	private static Typeface dancingTypeface;

	private static final Object robotoLock = new Object();

	private static final Object akashiLock = new Object();

	private static final Object dancingLock = new Object();

}
