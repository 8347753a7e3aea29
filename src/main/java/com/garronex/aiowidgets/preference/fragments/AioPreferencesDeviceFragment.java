/*
 * Fills read-only preference summaries with device details, each built as lines of "indent, title,
 * separator, value". System and display sections are built once in onCreate. Summary, processor
 * and memory sections are rebuilt by refresh, which reposts RefreshRunnable every five seconds
 * while the runnable exists. The fixed parts of the summary and processor sections are cached, so
 * later refreshes only re-read battery and current frequency. Missing values show the localized
 * unknown string, and onDestroy unschedules and releases the runnable.
 */
package com.garronex.aiowidgets.preference.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.utils.text.StringCleaner;
import com.garronex.aiowidgets.utils.device.BatteryStatus;
import com.garronex.aiowidgets.utils.device.ByteUnits;
import com.garronex.aiowidgets.utils.device.CpuStats;
import com.garronex.aiowidgets.utils.device.DeviceInfo;
import com.garronex.aiowidgets.utils.device.DisplayInfo;
import com.garronex.aiowidgets.utils.device.MemoryInfo;
import com.garronex.aiowidgets.utils.device.SystemInfo;

/**
 * Fragment that displays information about the device the application runs on.
 */
public final class AioPreferencesDeviceFragment
	extends AioPreferencesFragment{


	private static final String NAME = "Prefs Device";
	/**
	 * Delay in milliseconds between refreshes, passed to postDelayed.
	 */
	private static final int REFRESH_RATE = 5000;
	/**
	 * The keys must match the preference keys in the device-preferences XML, since setSummary
	 * looks sections up by these keys.
	 */
	private static final String KEY_DEVICE_SUMMARY = "DEVICE_SUMMARY";
	private static final String KEY_DEVICE_SYSTEM = "DEVICE_SYSTEM";
	private static final String KEY_DEVICE_DISPLAY = "DEVICE_DISPLAY";
	private static final String KEY_DEVICE_PROCESSOR = "DEVICE_PROCESSOR";
	private static final String KEY_DEVICE_MEMORY = "DEVICE_MEMORY";
	/**
	 * Together with SPACE_INDENT, produces lines such as "     Title :   value" followed by the
	 * line separator.
	 */
	private static final String SPACE_TAB = " :   ";
	private static final String SPACE_INDENT = "     ";

	/**
	 * Static caches shared by every instance; sUnknown is filled in onCreate before any section
	 * reads it.
	 */
	private static String sLineSeperator;
	private static String sUnknown;

	/**
	 * Non-null from onCreate until onDestroy; refresh reschedules only while it is set.
	 */
	private RefreshRunnable mRefreshRunnable;
	private String mProcessor;
	private String mSummary;


	/********************************************************************************
	 * Private
	 */

	private final void destroyRefresh(){

		if(mRefreshRunnable != null){

			// The pending post is removed before release, so a queued run does not execute against
			// a released runnable.
			removeCallback(mRefreshRunnable);
			mRefreshRunnable.release();
			mRefreshRunnable = null;
		}
	}

	private final void initializeDisplay(){

		final Context applicationContext = getActivity().getApplicationContext();
		final StringBuilder builder = new StringBuilder();

		// Names pass through StringCleaner, and a null result falls back to the unknown string.
		final String processor = DisplayInfo.getProcessor(applicationContext);
		injectValue(builder,
			R.string.prefs_device_display_processor,
			(processor != null) ? StringCleaner.clean(processor) : sUnknown);

		final String vendor = DisplayInfo.getVendor(applicationContext);
		injectValue(builder,
			R.string.prefs_device_display_vendor,
			(vendor != null) ? StringCleaner.clean(vendor) : sUnknown);

		final String glVersion = DisplayInfo.getGlVersion(applicationContext);
		injectValue(builder,
			R.string.prefs_device_display_glversion,
			(glVersion != null) ? StringCleaner.clean(glVersion) : sUnknown);

		// The resolution is used without a null check, unlike the string values above.
		final Point screenResolution = DisplayInfo.getResolution(applicationContext);
		injectValue(builder,
			R.string.prefs_device_display_resolution,
			Integer.toString(screenResolution.x) + " x " + Integer.toString(screenResolution.y));

		injectValue(builder,
			R.string.prefs_device_display_density,
			String.valueOf(DisplayInfo.getDensityDpi(applicationContext)) + " dpi");

		setSummary(KEY_DEVICE_DISPLAY, builder.toString());
	}
	private final void initializeMemory(){

		final Context applicationContext = getActivity().getApplicationContext();
		final StringBuilder builder = new StringBuilder();

		// A negative result from MemoryInfo means the amount could not be read and is shown as
		// unknown.
		final long totalMemory = MemoryInfo.getTotalMemory(applicationContext);
		injectValue(builder,
			R.string.prefs_device_memory_total,
			(totalMemory >= 0) ?
				getString(R.string.prefs_device_memory_mb, ByteUnits.toMegabytes(totalMemory)) :
				sUnknown);

		final long availMemory = MemoryInfo.getAvailableMemory(applicationContext);
		injectValue(builder,
			R.string.prefs_device_memory_available,
			(availMemory >= 0) ?
				getString(R.string.prefs_device_memory_mb, ByteUnits.toMegabytes(availMemory)) :
				sUnknown);

		// VM memory has no unknown fallback and is always formatted in megabytes.
		injectValue(builder,
			R.string.prefs_device_memory_vm,
			getString(R.string.prefs_device_memory_mb, ByteUnits.toMegabytes(MemoryInfo.getVmMemory())));

		final StatFs internalStats = MemoryInfo.getInternalStorageStats();
		final StatFs externalStats = MemoryInfo.getExternalStorageStats();
		// getFreeBytes, getTotalBytes and the long block-count methods exist only from API 18.
		// Older versions multiply block counts by block size instead.
		if(Build.VERSION.SDK_INT < 18)
			initializeStorageLegacy(builder, internalStats, externalStats);
		else
			initializeStorage(builder, internalStats, externalStats);

		setSummary(KEY_DEVICE_MEMORY, builder.toString());
	}
	private final void initializeProcessor(){

		final Context applicationContext = getActivity().getApplicationContext();
		final StringBuilder builder = new StringBuilder();

		// Processor name, platform, architecture, cores and maximum frequency are read once and
		// cached. Later refreshes append the cached text and re-read only the current frequency.
		if(mProcessor == null){

			final String processorName = CpuStats.getName(applicationContext);
			injectValue(builder,
				R.string.prefs_device_processor_name,
				(processorName != null) ? StringCleaner.clean(processorName) : sUnknown);

			final String processorPlatform = CpuStats.getPlatform(applicationContext);
			injectValue(builder,
				R.string.prefs_device_processor_platform,
				(processorPlatform != null) ? StringCleaner.clean(processorPlatform) : sUnknown);

			final String processorArch = CpuStats.getArchitecture(applicationContext);
			injectValue(builder,
				R.string.prefs_device_processor_arch, (processorArch != null) ? processorArch : sUnknown);

			final int processorCores = CpuStats.getCoreCount(applicationContext);
			injectValue(builder,
				R.string.prefs_device_processor_cores, (processorCores > 0) ? Integer.toString(processorCores) : sUnknown);

			// At or above 1,000,000 the value is divided by 1,000,000 for GHz, otherwise by 1,000
			// for MHz. Example: 1512000 gives 1.512 GHz, and 800000 gives 800.0 MHz. Zero or less
			// is shown as unknown.
			final int processorSpeedMax = CpuStats.getMaxFrequency(applicationContext);
			injectValue(builder,
				R.string.prefs_device_processor_max,
				(processorSpeedMax > 0) ?
					(processorSpeedMax >= 1000000) ?
						getString(R.string.prefs_device_processor_ghz, processorSpeedMax / 1000000.0) :
						getString(R.string.prefs_device_processor_mhz, processorSpeedMax / 1000.0) :
					sUnknown);

			mProcessor = builder.toString();

		}else builder.append(mProcessor);

		// Read on every refresh; the result uses the same GHz and MHz thresholds as the maximum
		// frequency.
		final int processorSpeedCurrent = CpuStats.getCurrentFrequency();
		injectValue(builder,
			R.string.prefs_device_processor_current,
			(processorSpeedCurrent > 0) ?
				(processorSpeedCurrent >= 1000000) ?
					getString(R.string.prefs_device_processor_ghz, processorSpeedCurrent / 1000000.0) :
					getString(R.string.prefs_device_processor_mhz, processorSpeedCurrent / 1000.0) :
				sUnknown);

		setSummary(KEY_DEVICE_PROCESSOR, builder.toString());
	}
	private final void initializeRefresh(){
		mRefreshRunnable = new RefreshRunnable(this);
	}
	@TargetApi(18)
	private final void initializeStorage(final StringBuilder builder, final StatFs internalStats, final StatFs externalStats){

		injectValue(builder,
			R.string.prefs_device_memory_internal,
			(internalStats == null) ? sUnknown : getString(R.string.prefs_device_memory_total_free,
				ByteUnits.toStorageSize(internalStats.getFreeBytes()),
				ByteUnits.toStorageSize(internalStats.getTotalBytes())));

		// External storage is only shown when it differs from the internal one
		if(externalStats != null &&
			(internalStats == null || (internalStats.getFreeBlocksLong() != externalStats.getFreeBlocksLong()) ||
				(internalStats.getBlockCountLong() != externalStats.getBlockCountLong())))
			injectValue(builder,
				R.string.prefs_device_memory_external,
				getString(R.string.prefs_device_memory_total_free,
					ByteUnits.toStorageSize(externalStats.getFreeBytes()),
					ByteUnits.toStorageSize(externalStats.getTotalBytes())));
	}
	private final void initializeStorageLegacy(final StringBuilder builder, final StatFs internalStats, final StatFs externalStats){

		// Keeping the block size as a long makes the int block counts multiply in 64 bits. For
		// example, 4096 bytes × 1,000,000 blocks = 4,096,000,000, which exceeds the int range. A
		// null volume gives size 0, but that branch shows unknown anyway.
		final long internalBlockSize = (internalStats != null) ? internalStats.getBlockSize() : 0;
		injectValue(builder,
			R.string.prefs_device_memory_internal,
			(internalStats == null) ? sUnknown : getString(R.string.prefs_device_memory_total_free,
				ByteUnits.toStorageSize(internalStats.getFreeBlocks() * internalBlockSize),
				ByteUnits.toStorageSize(internalBlockSize * internalStats.getBlockCount())));

		// External storage is listed only if it exists and its free and total block counts differ
		// from internal storage. Equal counts are treated as the same volume.
		if(externalStats != null &&
			(internalStats == null || (internalStats.getFreeBlocks() != externalStats.getFreeBlocks()) ||
				(internalStats.getBlockCount() != externalStats.getBlockCount()))){

			final long externalBlockSize = externalStats.getBlockSize();
			injectValue(builder,
				R.string.prefs_device_memory_external,
				getString(R.string.prefs_device_memory_total_free,
					ByteUnits.toStorageSize(externalStats.getFreeBlocks() * externalBlockSize),
					ByteUnits.toStorageSize(externalBlockSize * externalStats.getBlockCount())));
		}
	}
	private final void initializeSummary(){

		final Context applicationContext = getActivity().getApplicationContext();
		final StringBuilder builder = new StringBuilder();

		// Model, manufacturer, product and serial are cached after the first build. Battery lines
		// follow and are re-read on every refresh.
		if(mSummary == null){

			final String deviceModel = DeviceInfo.getModel(applicationContext);
			injectValue(builder,
				R.string.prefs_device_summary_model,
				(deviceModel != null) ? StringCleaner.clean(deviceModel) : sUnknown);

			final String deviceManufacturer = DeviceInfo.getManufacturer(applicationContext);
			injectValue(builder,
				R.string.prefs_device_summary_manufacturer,
				(deviceManufacturer != null) ? StringCleaner.clean(deviceManufacturer) : sUnknown);

			final String deviceProduct = DeviceInfo.getProduct(applicationContext);
			injectValue(builder,
				R.string.prefs_device_summary_product,
				(deviceProduct != null) ? StringCleaner.clean(deviceProduct) : sUnknown);

			final String serial = DeviceInfo.getSerial(applicationContext);
			injectValue(builder, R.string.prefs_device_summary_serial, (serial != null) ? serial : sUnknown);

			mSummary = builder.toString();

		}else builder.append(mSummary);

		// A null battery status shows unknown. A status the device does not support shows the "not
		// supported" string instead of status text.
		final BatteryStatus batteryStatus = DeviceInfo.getBatteryStatus(applicationContext);
		injectValue(builder,
			R.string.prefs_device_summary_battery_status,
			(batteryStatus == null) ? sUnknown : batteryStatus.isStatusSupported() ? batteryStatus.getStatusText(applicationContext) :
				getString(R.string.not_supported));
		// The percent sign is appended after formatting, so the format string carries only the
		// number.
		injectValue(builder,
			R.string.prefs_device_summary_battery_level,
			(batteryStatus == null) ? sUnknown : getString(R.string.prefs_device_summary_battery_level_percent, batteryStatus.getLevel()) + "%");

		setSummary(KEY_DEVICE_SUMMARY, builder.toString());
	}
	private final void initializeSystem(){

		final Context applicationContext = getActivity().getApplicationContext();
		final StringBuilder builder = new StringBuilder();

		final String os = SystemInfo.getVersion();
		injectValue(builder,
			R.string.prefs_device_system_version, (os != null) ? os : sUnknown);

		final String osName = SystemInfo.getVersionName(applicationContext);
		injectValue(builder,
			R.string.prefs_device_system_version_name, (osName != null) ? osName : sUnknown);

		final String buildName = SystemInfo.getBuildName();
		injectValue(builder,
			R.string.prefs_device_system_build_name,
			(buildName != null) ? StringCleaner.clean(buildName) : sUnknown);

		final String buildDate = SystemInfo.getBuildDate();
		injectValue(builder,
			R.string.prefs_device_system_build_date,
			(buildDate != null) ? StringCleaner.clean(buildDate) : sUnknown);

		final String kernelVersion = SystemInfo.getKernelVersion();
		injectValue(builder,
			R.string.prefs_device_system_kernel,
			(kernelVersion != null) ? StringCleaner.clean(kernelVersion) : sUnknown);

		setSummary(KEY_DEVICE_SYSTEM, builder.toString());
	}

	private final void injectValue(final StringBuilder builder, final int titleResourceID, final String value){

		// Filled on first use and then shared through the static field.
		if(sLineSeperator == null)
			sLineSeperator = System.getProperty("line.separator");
		builder.append(SPACE_INDENT).append(getString(titleResourceID)).append(SPACE_TAB).append(value).append(sLineSeperator);
	}

	final void refresh(){

		initializeSummary();
		initializeProcessor();
		initializeMemory();

		// The runnable is null after onDestroy, so a refresh that runs late does not schedule
		// another. Removing before posting keeps at most one refresh pending.
		if(mRefreshRunnable != null){

			removeCallback(mRefreshRunnable);
			postDelayed(mRefreshRunnable, REFRESH_RATE);
		}
	}


	/********************************************************************************
	 * Overrides
	 */

	@Override
	protected final String getFragmentName(){
		return NAME;
	}
	@Override
	public final void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Must be set before the first section is built, because every missing value falls back to
		// it.
		if(sUnknown == null)
			sUnknown = getString(R.string.unknown);

		addPreferencesFromResource(R.xml.aio_preferences_device);

		// System and display details are built only here and are not refreshed.
		initializeSystem();
		initializeDisplay();
		// The runnable must exist before the first refresh, or refresh would not schedule the
		// repeating updates.
		initializeRefresh();

		refresh();
	}
	@Override
	public final void onDestroy(){
		super.onDestroy();

		// Stops the repeating refresh when the fragment is destroyed.
		destroyRefresh();
	}
}
