/*
 * Fills the summaries of the preferences keyed by the KEY_DEVICE_* constants with multi-line text
 * about the system, display, device, battery, processor, memory and storage. onCreate builds the
 * system and display summaries once. refresh rebuilds the device, processor and memory summaries,
 * then posts a DeviceRefreshTask after a REFRESH_RATE delay. Details that do not change, such as
 * model, serial, processor name, cores and maximum frequency, are built once and cached in
 * mSummary and mProcessor. Battery, current frequency, memory and storage are read again on every
 * refresh. onDestroy removes the pending task and drops it, so refresh posts nothing more.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BatteryInfo;
import com.garronex.aiowidgets.device.DeviceInfo;
import com.garronex.aiowidgets.device.DisplayInfo;
import com.garronex.aiowidgets.device.InfoPreferences;
import com.garronex.aiowidgets.device.ProcessorInfo;
import com.garronex.aiowidgets.device.SystemStats;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.ui.fragments.base.AioPreferenceFragment;

public final class AioPreferencesDeviceFragment extends AioPreferenceFragment {

    private static final String NAME = "Prefs Device";

    /**
     * Keys of the preferences whose summaries are replaced by the text built in this fragment.
     */
    private static final String KEY_DEVICE_SUMMARY = "DEVICE_SUMMARY";
    private static final String KEY_DEVICE_PROCESSOR = "DEVICE_PROCESSOR";
    private static final String KEY_DEVICE_MEMORY = "DEVICE_MEMORY";
    private static final String KEY_DEVICE_DISPLAY = "DEVICE_DISPLAY";
    private static final String KEY_DEVICE_SYSTEM = "DEVICE_SYSTEM";

    /**
     * Every summary line has the form SPACE_INDENT + label + SPACE_TAB + value + line separator,
     * for example "     Cores :   4".
     */
    private static final String SPACE_INDENT = "     ";
    private static final String SPACE_TAB = " :   ";

    /**
     * Delay passed to postDelayed each time refresh posts the refresh task.
     */
    private static final int REFRESH_RATE = 5000;

    /**
     * These are static, so the localized "unknown" text and the line separator are looked up once
     * and shared by all instances of this fragment.
     */
    private static String sUnknown;
    private static String sLineSeperator;

    /**
     * Cached text of the details that do not change; null until the first refresh builds it.
     */
    private String mSummary;
    private String mProcessor;

    private DeviceRefreshTask mRefreshRunnable;

    @Override
    protected final String getFragmentName() {
        return NAME;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes the pending refresh task when the fragment is destroyed.
        destroyRefresh();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sUnknown has to be set before any initialize method runs, since each one falls back to
        // it for missing values.
        if (sUnknown == null) {
            sUnknown = getString(R.string.unknown);
        }

        addPreferencesFromResource(R.xml.aio_preferences_device);

        final Context context = getApplicationContext();

        // System and display details are built only here. initializeRefresh comes before refresh
        // so the first refresh finds a task to post.
        initializeSystem(context);
        initializeDisplay(context);
        initializeRefresh();

        refresh();
    }

    private void initializeSystem(final Context context) {
        final StringBuilder builder = new StringBuilder();

        String value = InfoPreferences.getSystemVersion();
        injectValue(builder, R.string.prefs_device_system_version, value == null ? sUnknown : value);

        value = context != null ? InfoPreferences.getSystemVersionName(context) : null;
        injectValue(builder, R.string.prefs_device_system_version_name, value == null ? sUnknown : value);

        value = InfoPreferences.getBuildName();
        injectValue(builder, R.string.prefs_device_system_build_name,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        value = InfoPreferences.getBuildDate();
        injectValue(builder, R.string.prefs_device_system_build_date,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        value = InfoPreferences.getKernelVersion();
        injectValue(builder, R.string.prefs_device_system_kernel,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        setSummary(KEY_DEVICE_SYSTEM, builder.toString());
    }

    private void initializeMemory(final Context context) {
        final StringBuilder builder = new StringBuilder();

        long memory;

        // -1 marks an unavailable value when there is no context to query; any negative result
        // prints as unknown.
        memory = context != null ? SystemStats.getTotalMemory(context) : -1L;
        injectValue(builder, R.string.prefs_device_memory_total, memory >= 0L
                ? getString(R.string.prefs_device_memory_mb, InfoPreferences.bytesToMb(
                memory)) : sUnknown);

        memory = context != null ? SystemStats.getAvailableMemory(context) : -1L;
        injectValue(builder, R.string.prefs_device_memory_available, memory >= 0L
                ? getString(R.string.prefs_device_memory_mb, InfoPreferences.bytesToMb(
                memory)) : sUnknown);

        // The heap size has no unknown fallback and is always shown in MB.
        memory = SystemStats.getMaxHeapSize();
        injectValue(builder, R.string.prefs_device_memory_vm, getString(
                R.string.prefs_device_memory_mb, InfoPreferences.bytesToMb(memory)));

        final StatFs statDataDir = SystemStats.getDataStatFs();
        final StatFs statExtDir = SystemStats.getExternalStatFs();
        // The long-returning StatFs byte methods only exist from Jelly Bean MR2, so older releases
        // compute sizes from block counts with the deprecated methods.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initializeStorageLegacy(builder, statDataDir, statExtDir);
        } else {
            initializeStorage(builder, statDataDir, statExtDir);
        }

        setSummary(KEY_DEVICE_MEMORY, builder.toString());
    }

    private void initializeDisplay(final Context context) {
        final StringBuilder builder = new StringBuilder();

        // Any value read with a null context becomes sUnknown. The resolution line is left out
        // entirely when no size is known, and the density line is only added when there is a
        // context.
        String value = context != null ? DisplayInfo.getGlRenderer(context) : null;
        injectValue(builder, R.string.prefs_device_display_processor,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        value = context != null ? DisplayInfo.getGlVendor(context) : null;
        injectValue(builder, R.string.prefs_device_display_vendor,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        value = context != null ? DisplayInfo.getGlVersion(context) : null;
        injectValue(builder, R.string.prefs_device_display_glversion,
                value != null ? StringUtils.capitalizeWords(value) : sUnknown);

        Point size = context != null ? DisplayInfo.getScreenSize(context) : null;
        if (size != null) {
            injectValue(builder, R.string.prefs_device_display_resolution,
                    Integer.toString(size.x) + " x " + Integer.toString(size.y));
        }

        if (context != null) {
            injectValue(builder, R.string.prefs_device_display_density,
                    DisplayInfo.getScreenDensity(context) + " dpi");
        }

        setSummary(KEY_DEVICE_DISPLAY, builder.toString());
    }

    private void initializeSummary(final Context context) {
        final StringBuilder builder = new StringBuilder();
        // Model, manufacturer, product and serial are built once and cached in mSummary; later
        // refreshes copy that text and append fresh battery lines.
        if (mSummary == null) {
            String value = context != null ? DeviceInfo.getModel(context) : null;
            injectValue(builder, R.string.prefs_device_summary_model, value != null ?
                    StringUtils.capitalizeWords(value) : sUnknown);

            value = context != null ? DeviceInfo.getManufacturer(context) : null;
            injectValue(builder, R.string.prefs_device_summary_manufacturer, value != null ?
                    StringUtils.capitalizeWords(value) : sUnknown);

            value = context != null ? DeviceInfo.getProduct(context) : null;
            injectValue(builder, R.string.prefs_device_summary_product, value != null ?
                    StringUtils.capitalizeWords(value) : sUnknown);

            value = context != null ? DeviceInfo.getSerial(context) : null;
            injectValue(builder, R.string.prefs_device_summary_serial, value == null
                    ? sUnknown : value);

            mSummary = builder.toString();
        } else {
            // If present use cached value
            builder.append(mSummary);
        }

        // Always get battery info
        BatteryInfo info = context != null ? DeviceInfo.getBatteryInfo(context) : null;
        // When battery info is available, the status line shows its status text if a battery is
        // present and the "not supported" text otherwise; the level line appends "%" to the
        // formatted level.
        injectValue(builder, R.string.prefs_device_summary_battery_status,
                info == null ? sUnknown : info.isPresent()
                        ? info.getStatusText(context) : getString(R.string.not_supported));

        injectValue(builder, R.string.prefs_device_summary_battery_level, info == null ? sUnknown :
                getString(R.string.prefs_device_summary_battery_level_percent, info.getLevel()) + "%");

        setSummary(KEY_DEVICE_SUMMARY, builder.toString());
    }

    private void initializeProcessor(final Context context) {
        final StringBuilder builder = new StringBuilder();
        if (mProcessor == null) {
            String value = context != null ? ProcessorInfo.getProcessorName(context) : null;
            injectValue(builder, R.string.prefs_device_processor_name, value != null ?
                    StringUtils.capitalizeWords(value) : sUnknown);

            value = context != null ? ProcessorInfo.getPlatform(context) : null;
            injectValue(builder, R.string.prefs_device_processor_platform, value != null ?
                    StringUtils.capitalizeWords(value) : sUnknown);

            value = context != null ? ProcessorInfo.getArch(context) : null;
            injectValue(builder, R.string.prefs_device_processor_arch, value == null
                    ? sUnknown : value);

            // A core count of 0 or less, including -1 for a null context, prints as unknown.
            int cores = context != null ? ProcessorInfo.getCoreCount(context) : -1;
            injectValue(builder, R.string.prefs_device_processor_cores, cores > 0
                    ? Integer.toString(cores) : sUnknown);

            // Values of 1,000,000 or more are divided by 1,000,000 for the GHz string, and smaller
            // ones by 1,000 for the MHz string. For example, 1,800,000 passes 1.8 to the GHz
            // string and 800,000 passes 800.0 to the MHz string; 0 or less prints as unknown.
            int total = context != null ? ProcessorInfo.getMaxFrequency(context) : -1;
            injectValue(builder, R.string.prefs_device_processor_max, total > 0
                    ? (total >= 1000000 ? getString(R.string.prefs_device_processor_ghz, total / 1000000D)
                            : getString(R.string.prefs_device_processor_mhz, total / 1000D)) : sUnknown);

            mProcessor = builder.toString();
        } else {
            // If present use cached value
            builder.append(mProcessor);
        }

        // Always get current frequency
        int current = ProcessorInfo.getCurrentFrequency();
        // Uses the same thresholds and scaling as the maximum frequency. It needs no context, so
        // it is read even when context is null.
        injectValue(builder, R.string.prefs_device_processor_current, current > 0 ? (current >=
                1000000 ? getString(R.string.prefs_device_processor_ghz, (current / 1000000D))
                : getString(R.string.prefs_device_processor_mhz, (current / 1000D)))
                : sUnknown);

        setSummary(KEY_DEVICE_PROCESSOR, builder.toString());
    }

    /**
     * Appends one line per call in the shared format. The separator is read from the
     * line.separator system property on first use and then cached.
     */
    private void injectValue(final StringBuilder builder, int resource, final String value) {
        if (sLineSeperator == null) {
            sLineSeperator = System.getProperty("line.separator");
        }

        builder.append(SPACE_INDENT).append(getString(resource)).append(SPACE_TAB)
                .append(value).append(sLineSeperator);
    }

    private void initializeRefresh() {
        mRefreshRunnable = new DeviceRefreshTask(this);
    }

    private void destroyRefresh() {
        if (mRefreshRunnable != null) {
            // Removing the callback first keeps a pending post from running after destruction.
            // Clearing the field also makes later refresh calls skip posting.
            removeCallback(mRefreshRunnable);

            mRefreshRunnable.clearFragment();
            mRefreshRunnable = null;
        }
    }

    /*
    Package private
     */
    final void refresh() {
        // Reload the values that change over time
        final Context context = getApplicationContext();

        initializeSummary(context);
        initializeProcessor(context);
        initializeMemory(context);

        // Post only if runnable exists
        if (mRefreshRunnable != null) {
            // Removing any pending run first keeps at most one task queued, even when refresh runs
            // again before the delay has passed.
            removeCallback(mRefreshRunnable);

            postDelayed(mRefreshRunnable, REFRESH_RATE);
        }
    }

    @SuppressWarnings("deprecation")
    private void initializeStorageLegacy(final StringBuilder builder, final StatFs statDataDir,
                                                final StatFs statExtDir) {
        // A null data StatFs prints unknown for internal storage.
        if (statDataDir == null) {
            injectValue(builder, R.string.prefs_device_memory_internal, sUnknown);
        } else {
            // Block size and counts are held as long so the product does not overflow int. For
            // example, 4096-byte blocks × 1,000,000 blocks is 4,096,000,000 bytes, which is above
            // the int maximum of 2,147,483,647.
            final long perBlock = statDataDir.getBlockSize();
            final long freeBlocks = statDataDir.getFreeBlocks();
            final long totalBlocks = statDataDir.getBlockCount();

            injectValue(builder, R.string.prefs_device_memory_internal,
                    getString(R.string.prefs_device_memory_total_free,
                            InfoPreferences.bytesToGb(freeBlocks * perBlock),
                            InfoPreferences.bytesToGb(totalBlocks * perBlock)));
        }

        // Only display if it differs from internal storage
        if (statExtDir != null) {
            // External storage is listed when internal storage is unknown or when its free or
            // total block count differs. Equal counts are taken to mean both stats describe the
            // same storage, so the external line is skipped.
            if ((statDataDir == null || statDataDir.getFreeBlocks() != statExtDir.getFreeBlocks()
                    || statDataDir.getBlockCount() != statExtDir.getBlockCount())) {
                final long perBlock = statExtDir.getBlockSize();
                final long freeBlocks = statExtDir.getFreeBlocks();
                final long totalBlocks = statExtDir.getBlockCount();

                injectValue(builder, R.string.prefs_device_memory_external,
                        getString(R.string.prefs_device_memory_total_free,
                                InfoPreferences.bytesToGb(freeBlocks * perBlock),
                                InfoPreferences.bytesToGb(totalBlocks * perBlock)));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initializeStorage(final StringBuilder builder, final StatFs statDataDir,
                                          final StatFs statExtDir) {

        // From Jelly Bean MR2, byte totals come directly from getFreeBytes and getTotalBytes, so
        // no block arithmetic is needed.
        injectValue(builder, R.string.prefs_device_memory_internal, statDataDir == null
                ? sUnknown : getString(R.string.prefs_device_memory_total_free,
                InfoPreferences.bytesToGb(statDataDir.getFreeBytes()),
                InfoPreferences.bytesToGb(statDataDir.getTotalBytes())));

        // Only display if it differs from internal storage
        if (statExtDir != null) {
            // Applies the same-storage test as the legacy path, using the long block-count
            // methods.
            if (statDataDir == null || statDataDir.getFreeBlocksLong() != statExtDir
                    .getFreeBlocksLong()
                    || statDataDir.getBlockCountLong() != statExtDir.getBlockCountLong()) {
                injectValue(builder, R.string.prefs_device_memory_external,
                        getString(R.string.prefs_device_memory_total_free,
                                InfoPreferences.bytesToGb(statExtDir.getFreeBytes()),
                                InfoPreferences.bytesToGb(statExtDir.getTotalBytes())));
            }
        }
    }
}
