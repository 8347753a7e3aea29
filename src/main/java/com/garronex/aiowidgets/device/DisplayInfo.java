/*
 * Reports the OpenGL renderer, version and vendor strings and the physical screen size, area and
 * density. The three GL getters share one pattern: a value cached in the InfoPreferences
 * SharedPreferences under a DisplayInfo.* key wins; otherwise GLES10.glGetString is queried and a
 * non-null result is stored. Screen size uses the real display size from API 17. Below that, it
 * tries raw size methods looked up by reflection before falling back to getSize.
 */
package com.garronex.aiowidgets.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLES10;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DisplayInfo {
    public static String getGlRenderer(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        String renderer;
        if (prefs != null) {
            renderer = prefs.getString("DisplayInfo.GL_RENDERER", null);
            if (renderer != null)
                return renderer;
        }
        try {
            // glGetString can return null, for example when no GL context is current on the
            // calling thread. A null result is neither cached nor treated as an error, so the
            // query repeats on the next call.
            renderer = GLES10.glGetString(GLES10.GL_RENDERER);
            if (renderer != null && prefs != null)
                prefs.edit().putString("DisplayInfo.GL_RENDERER", renderer).apply();
        } catch (Exception e) {
            renderer = null;
        }
        return renderer;
    }

    public static String getGlVersion(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        String version = null;
        if (prefs != null) {
            version = prefs.getString("DisplayInfo.GL_VERSION", null);
            if (version != null)
                return version;
        }
        try {
            version = GLES10.glGetString(GLES10.GL_VERSION);
            // A null version is returned early without caching.
            if (version == null)
                return null;
            // Keeps the prefix and version number, e.g. "OpenGL ES 3.0 V@..." becomes "OpenGL ES 3.0".
            if (version.toLowerCase(Locale.US).startsWith("opengl es")) {
                // The pattern matches "OpenGL ES", any non-space suffix right after it, whitespace
                // and a dotted number. A string with no number after the prefix keeps its full
                // text.
                final Matcher m = Pattern.compile("^OpenGL ES\\S*\\s+\\d+(\\.\\d+)*",
                        Pattern.CASE_INSENSITIVE).matcher(version);
                if (m.find())
                    version = m.group();
            }
            // The trimmed form is what gets cached, so later calls return it directly.
            if (prefs != null)
                prefs.edit().putString("DisplayInfo.GL_VERSION", version).apply();
        } catch (Exception e) {
            version = null;
        }
        return version;
    }

    public static String getGlVendor(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        String vendor;
        if (prefs != null) {
            vendor = prefs.getString("DisplayInfo.GL_VENDOR", null);
            if (vendor != null)
                return vendor;
        }
        try {
            vendor = GLES10.glGetString(GLES10.GL_VENDOR);
            if (vendor != null && prefs != null)
                prefs.edit().putString("DisplayInfo.GL_VENDOR", vendor).apply();
        } catch (Exception e) {
            vendor = null;
        }
        return vendor;
    }

    public static long getScreenArea(Context context) {
        final Point screenSize = getScreenSize(context);
        // Widened to long before multiplying so large sizes cannot overflow int: 1080 by 2340
        // gives 2527200. A missing display gives 0.
        return (long) screenSize.x * screenSize.y;
    }

    public static Point getScreenSize(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display disp = windowManager.getDefaultDisplay();
            if (disp != null)
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                        getLegacyScreenSize(disp) : getRealScreenSize(disp);
        }
        // A zero point when the window manager or the default display is missing.
        return new Point(0, 0);
    }

    public static int getScreenDensity(Context context) {
        // The density in dots per inch comes from the context's resources, not from the Display.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Point getRealScreenSize(Display display) {
        final Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private static Point getLegacyScreenSize(Display display) {
        Point size;
        try {
            // Both methods are looked up by name on Display. If either is missing or fails,
            // getSize reports the size available to the app, which can leave out system
            // decorations.
            final Method mGetRawH = Display.class.getMethod("getRawHeight");
            final Method mGetRawW = Display.class.getMethod("getRawWidth");
            final int realWidth = (Integer) mGetRawW.invoke(display);
            final int realHeight = (Integer) mGetRawH.invoke(display);
            size = new Point(realWidth, realHeight);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            size = new Point();
            display.getSize(size);
        }
        return size;
    }
}
