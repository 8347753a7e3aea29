/*
 * Writes first-run preference defaults once, guarded by a DEFINED flag in the default
 * SharedPreferences. The transitions preference is switched on only on devices that pass a memory,
 * core-count and frequency check.
 */
package com.garronex.aiowidgets.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.ProcessorInfo;
import com.garronex.aiowidgets.device.SystemStats;

public final class PreferenceDefaults {
    @SuppressLint("CommitPrefEdits")
    public static void applyDefaults(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("DEFINED", false))
            return;
        final SharedPreferences.Editor editor = prefs.edit();
        // Transitions are turned on only when total memory is at least 805306368, there are at
        // least two cores and the maximum frequency is at least 1000000 in the units those helpers
        // report. Otherwise the preference stays unset and its resource default applies.
        if ((SystemStats.getTotalMemory(context) >= 805306368L)
                && (ProcessorInfo.getCoreCount(context) >= 2)
                && (ProcessorInfo.getMaxFrequency(context) >= 1000 * 1000))
            editor.putBoolean(context.getString(R.string.prefs_display_animations_transitions_key),
                    true);
        editor.putBoolean("DEFINED", true);
        // commit writes synchronously, so the DEFINED flag is stored before the method returns.
        editor.commit();
    }
}
