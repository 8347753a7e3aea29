/*
 * Reads display settings from SharedPreferences: window translucency, a dim level, a background
 * choice and animation toggles. Preference keys and defaults come from resources and are cached in
 * static fields the first time any method needs them. Each group is guarded by its own lock
 * object, so the lazy loads and the reads that follow stay consistent across threads. The fragment
 * methods return the same cached keys for preference screens. The icon and transition switches are
 * consulted only when the master animations switch is on.
 */
package com.garronex.aiowidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garronex.aiowidgets.R;

public final class DisplayPreferences {
    private static String translucentKey;
    /**
     * Valid only once translucentDefaultLoaded is set, because false is both a real default and
     * the unloaded value; the same pairing holds for the anims, transitions and icons defaults.
     */
    private static boolean translucentDefault;
    private static boolean translucentDefaultLoaded;
    private static String windowLevelKey;
    /**
     * -1 marks the dim level default as not yet loaded; a negative resource value would be
     * reloaded on every call.
     */
    private static int windowLevelDefault = -1;
    private static String windowBackgroundKey;
    private static String windowBackgroundDefault;
    private static String animsKey;
    private static boolean animsDefault;
    private static boolean animsDefaultLoaded;
    private static String transitionsKey;
    private static boolean transitionsDefault;
    private static boolean transitionsDefaultLoaded;
    private static String iconsKey;
    private static boolean iconsDefault;
    private static boolean iconsDefaultLoaded;
    /**
     * One lock per preference group. A key getter and a reader of the same group share it, so each
     * key field is filled once.
     */
    private static final Object translucentLock = new Object();
    private static final Object windowLevelLock = new Object();
    private static final Object windowBackgroundLock = new Object();
    private static final Object animsLock = new Object();
    private static final Object transitionsLock = new Object();
    private static final Object iconsLock = new Object();

    /**
     * Resolves the key through the fragment, which must be attached; the cached key is shared with
     * both isWindowTranslucent overloads.
     */
    public static String getTranslucentKey(PreferenceFragment frag) {
        synchronized (translucentLock) {
            if (translucentKey == null)
                translucentKey = frag.getString(R.string.prefs_display_windows_translucent_key);
            return translucentKey;
        }
    }

    public static String getWindowLevelKey(PreferenceFragment frag) {
        synchronized (windowLevelLock) {
            if (windowLevelKey == null)
                windowLevelKey = frag.getString(R.string.prefs_display_windows_level_key);
            return windowLevelKey;
        }
    }

    public static String getWindowBackgroundKey(PreferenceFragment frag) {
        synchronized (windowBackgroundLock) {
            if (windowBackgroundKey == null)
                windowBackgroundKey = frag.getString(R.string.prefs_display_windows_background_key);
            return windowBackgroundKey;
        }
    }

    public static boolean isWindowTranslucent(Context context) {
        final Resources res = context.getResources();
        // Preferences are fetched outside the lock; only the cache fields and the read are
        // guarded.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (translucentLock) {
            if (translucentKey == null)
                translucentKey = res.getString(R.string.prefs_display_windows_translucent_key);
            if (!translucentDefaultLoaded) {
                translucentDefault = res.getBoolean(
                        R.bool.prefs_display_windows_translucent_default);
                translucentDefaultLoaded = true;
            }
            return prefs.getBoolean(translucentKey, translucentDefault);
        }
    }

    public static boolean isWindowTranslucent(PreferenceFragment frag) {
        final Resources res = frag.getResources();
        // Reads from the fragment's own PreferenceManager rather than the default preferences of a
        // context.
        final SharedPreferences prefs = frag.getPreferenceManager().getSharedPreferences();
        synchronized (translucentLock) {
            if (translucentKey == null)
                translucentKey = res.getString(R.string.prefs_display_windows_translucent_key);
            if (!translucentDefaultLoaded) {
                translucentDefault = res.getBoolean(
                        R.bool.prefs_display_windows_translucent_default);
                translucentDefaultLoaded = true;
            }
            return prefs.getBoolean(translucentKey, translucentDefault);
        }
    }

    public static int getWindowLevel(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (windowLevelLock) {
            if (windowLevelKey == null)
                windowLevelKey = res.getString(R.string.prefs_display_windows_level_key);
            if (windowLevelDefault < 0)
                windowLevelDefault = res.getInteger(R.integer.prefs_display_windows_level_default);
            return prefs.getInt(windowLevelKey, windowLevelDefault);
        }
    }

    public static Drawable getWindowDimDrawable(Context context) {
        int level = getWindowLevel(context);
        // Maps a 0-100 percentage onto 0-255: a level of 40 gives 102, and the alpha becomes 255 -
        // 102 = 153, so a higher level gives a lighter dim. Level 100 gives alpha 0.
        level = level * 255 / 100;
        // Levels above 100 give a fully transparent drawable, and negative levels give fully
        // opaque black.
        if (level > 255) {
            return new ColorDrawable(Color.argb(0, 0, 0, 0));
        }
        if (level < 0) {
            return new ColorDrawable(Color.argb(255, 0, 0, 0));
        }
        level = 255 - level;
        return new ColorDrawable(Color.argb(level, 0, 0, 0));
    }

    public static int getWindowBackgroundResId(Context context) {
        int resId = 0;
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int idx;
        synchronized (windowBackgroundLock) {
            if (windowBackgroundKey == null)
                windowBackgroundKey = res.getString(R.string.prefs_display_windows_background_key);
            if (windowBackgroundDefault == null)
                windowBackgroundDefault = res.getString(
                        R.string.prefs_display_windows_background_default);
            // The choice is stored as a string and parsed to an int; a non-numeric value throws
            // NumberFormatException.
            idx = Integer.parseInt(prefs.getString(windowBackgroundKey, windowBackgroundDefault));
        }
        // Indices outside 1 to 6 fall through to case 0 and return 0, meaning no background
        // drawable.
        switch (idx) {
            default:
            case 0:
                // no background
                break;

            case 1:
                // carbon metal
                resId = R.drawable.bg_carbon_metal_full;
                break;

            case 2:
                // dark tiles
                resId = R.drawable.bg_dark_tiles_full;
                break;

            case 3:
                // evolution
                resId = R.drawable.bg_evolution_full;
                break;

            case 4:
                // soft linen
                resId = R.drawable.bg_soft_linen_full;
                break;

            case 5:
                // millenium
                resId = R.drawable.bg_millenium_full;
                break;

            case 6:
                // black woods
                resId = R.drawable.bg_black_woods_full;
                break;
        }
        return resId;
    }

    public static boolean isIconAnimationsEnabled(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The master switch is checked first under its own lock; a false result returns before the
        // icons lock is taken.
        if (areAnimationsDisabled(res, prefs))
            return false;
        synchronized (iconsLock) {
            if (iconsKey == null)
                iconsKey = res.getString(R.string.prefs_display_animations_icons_key);
            if (!iconsDefaultLoaded) {
                iconsDefault = res.getBoolean(R.bool.prefs_display_animations_icons_default);
                iconsDefaultLoaded = true;
            }
            return prefs.getBoolean(iconsKey, iconsDefault);
        }
    }

    public static boolean isTransitionAnimationsEnabled(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (areAnimationsDisabled(res, prefs))
            return false;
        synchronized (transitionsLock) {
            if (transitionsKey == null)
                transitionsKey = res.getString(R.string.prefs_display_animations_transitions_key);
            if (!transitionsDefaultLoaded) {
                transitionsDefault = res.getBoolean(
                        R.bool.prefs_display_animations_transitions_default);
                transitionsDefaultLoaded = true;
            }
            return prefs.getBoolean(transitionsKey, transitionsDefault);
        }
    }

    /**
     * Returns true when the stored master switch, or its resource default, is off.
     */
    private static boolean areAnimationsDisabled(Resources res, SharedPreferences prefs) {
        synchronized (animsLock) {
            if (animsKey == null)
                animsKey = res.getString(R.string.prefs_display_animations_anims_key);
            if (!animsDefaultLoaded) {
                animsDefault = res.getBoolean(R.bool.prefs_display_animations_anims_default);
                animsDefaultLoaded = true;
            }
            return !prefs.getBoolean(animsKey, animsDefault);
        }
    }
}
