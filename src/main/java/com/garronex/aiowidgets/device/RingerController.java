/*
 * Reads and cycles the device ringer mode through the AudioManager system service. When that
 * service is unavailable, the reader returns a sentinel and the toggle does nothing.
 */
package com.garronex.aiowidgets.device;

import android.content.Context;
import android.media.AudioManager;

public final class RingerController {
    public static int getRingerMode(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer.MIN_VALUE stands for no audio service and differs from every ringer mode value.
        return audioManager == null ? Integer.MIN_VALUE : audioManager.getRingerMode();
    }

    public static void toggleRingerMode(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return;
        final int ringerMode = audioManager.getRingerMode();
        // Cycles normal to vibrate, vibrate to silent, and silent back to normal; any other value
        // leaves the mode unchanged.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
        }
    }
}
