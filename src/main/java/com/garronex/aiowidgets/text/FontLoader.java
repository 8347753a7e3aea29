/*
 * Maps each text role and numbered widget font style to a typeface, either through the parent's
 * Akashi, Roboto-Light and Dancing getters or from one of four DejaVu asset files. The DejaVu
 * files go through load, which caches one Typeface per asset path, so every getter sharing a path
 * returns the same object. Changing the path in one getter moves only that getter to another face.
 */
package com.garronex.aiowidgets.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces of the widget font styles (1..31) and the app text styles, each loaded once from
 * assets/fonts and then reused. Akashi, Roboto-Light and Dancing come from AppFonts.
 */
public abstract class FontLoader extends AppFonts {

	/**
	 * Default, plain and primary text all share the one Roboto-Light face.
	 */
	public static Typeface getDefaultTypeface(final Context context) {
		return getRobotoLightTypeface(context);
	}

	public static Typeface getTypeface(final Context context) {
		return getRobotoLightTypeface(context);
	}

	public static Typeface getPrimaryTypeface(final Context context) {
		return getRobotoLightTypeface(context);
	}

	/**
	 * Same path, and so the same cached object, as getFont4Typeface and styles 2, 8 and 26.
	 */
	public static Typeface getSecondaryTypeface(final Context context) {
		return load(context, "fonts/DejaVuSansMono.ttf");
	}

	/**
	 * Shared with getFont8Typeface and styles 12, 15 and 28.
	 */
	public static Typeface getBoldTypeface(final Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	/**
	 * Shared with styles 3, 13, 17, 20 and 27.
	 */
	public static Typeface getFont2Typeface(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getFont4Typeface(final Context context) {
		return load(context, "fonts/DejaVuSansMono.ttf");
	}

	/**
	 * Shared with styles 11, 14, 24 and 29.
	 */
	public static Typeface getFont7Typeface(final Context context) {
		return load(context, "fonts/DejaVuSansMono-Oblique.ttf");
	}

	public static Typeface getFont8Typeface(final Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	/**
	 * Font styles 1..31 (modern, digital, classic, ...). The styles that WidgetRenderUtils draws with
	 * Dancing as fallback use Dancing here too.
	 */
	public static Typeface getTypeface1(final Context context) {
		// Styles 10 and 18 give this same Roboto-Light face.
		return getRobotoLightTypeface(context);
	}

	public static Typeface getTypeface2(final Context context) {
		return load(context, "fonts/DejaVuSansMono.ttf");
	}

	public static Typeface getTypeface3(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getTypeface4(final Context context) {
		// Styles 6 and 25 are Akashi as well.
		return getAkashiTypeface(context);
	}

	public static Typeface getTypeface5(final Context context) {
		// Dancing also serves styles 7, 9, 16, 19, 21 to 23, 30 and 31.
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface6(final Context context) {
		return getAkashiTypeface(context);
	}

	public static Typeface getTypeface7(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface8(final Context context) {
		return load(context, "fonts/DejaVuSansMono.ttf");
	}

	public static Typeface getTypeface9(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface10(final Context context) {
		return getRobotoLightTypeface(context);
	}

	public static Typeface getTypeface11(final Context context) {
		return load(context, "fonts/DejaVuSansMono-Oblique.ttf");
	}

	public static Typeface getTypeface12(final Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	public static Typeface getTypeface13(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getTypeface14(final Context context) {
		return load(context, "fonts/DejaVuSansMono-Oblique.ttf");
	}

	public static Typeface getTypeface15(final Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	public static Typeface getTypeface16(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface17(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getTypeface18(final Context context) {
		return getRobotoLightTypeface(context);
	}

	public static Typeface getTypeface19(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface20(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getTypeface21(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface22(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface23(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface24(final Context context) {
		return load(context, "fonts/DejaVuSansMono-Oblique.ttf");
	}

	public static Typeface getTypeface25(final Context context) {
		return getAkashiTypeface(context);
	}

	public static Typeface getTypeface26(final Context context) {
		return load(context, "fonts/DejaVuSansMono.ttf");
	}

	public static Typeface getTypeface27(final Context context) {
		return load(context, "fonts/DejaVuSerif.ttf");
	}

	public static Typeface getTypeface28(final Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	public static Typeface getTypeface29(final Context context) {
		return load(context, "fonts/DejaVuSansMono-Oblique.ttf");
	}

	public static Typeface getTypeface30(final Context context) {
		return getDancingTypeface(context);
	}

	public static Typeface getTypeface31(final Context context) {
		return getDancingTypeface(context);
	}

	/**
	 * The context is used only on the first request for a path; later calls return the cached face
	 * without touching it.
	 */
	private static Typeface load(final Context context, final String path) {
		// Lookup, creation and insertion happen under one lock, so two threads asking for a new
		// path create it only once.
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(path);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), path);
				typefaces.put(path, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Keyed by asset path and never emptied, so each DejaVu file is read at most once per process;
	 * it holds at most four entries.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<>();

}
