/*
 * Holds a battery snapshot: whether a battery is present, its raw BatteryManager status code and
 * its charge level. The package-private chained setters let code in this package, such as
 * DeviceInfo.getBatteryInfo, build an instance in one expression, while other code can only read
 * it. getStatusText maps the stored status code to a localized caption.
 */
package com.garronex.aiowidgets.device;

import android.content.Context;
import android.os.BatteryManager;

import com.garronex.aiowidgets.R;

public final class BatteryInfo {
    private boolean present;
    private int status;
    /**
     * A percentage from 0 to 100 as filled by DeviceInfo, or -1 when the level could not be read;
     * it stays 0 when no battery is present.
     */
    private float level;

    public final boolean isPresent() {
        return present;
    }

    final BatteryInfo setPresent(boolean present) {
        this.present = present;
        return this;
    }

    public final String getStatusText(Context context) {
        final String statusCaption;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusCaption = context.getString(
                        R.string.prefs_device_summary_battery_status_charging);
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            // Not charging shares the discharging caption.
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusCaption = context.getString(
                        R.string.prefs_device_summary_battery_status_discharging);
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                statusCaption = context.getString(
                        R.string.prefs_device_summary_battery_status_full);
                break;

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            // Unknown and any unlisted code fall back to the generic unknown string. This includes
            // the default 0 of an instance built without setStatus.
            default:
                statusCaption = context.getString(R.string.unknown);
                break;
        }
        return statusCaption;
    }

    final BatteryInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public final float getLevel() {
        return level;
    }

    final BatteryInfo setLevel(float level) {
        this.level = level;
        return this;
    }

    /**
     * Package-private, so only code in this package creates instances.
     */
    BatteryInfo() {
    }
}
