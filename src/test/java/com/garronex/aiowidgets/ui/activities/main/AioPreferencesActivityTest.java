/*
 * Drives the preferences activity under Robolectric the way the weather screen opens it. menu
 * builds a WeatherActivity from the launch intent, clicks a menu item and captures the intent that
 * screen starts for a result. settings builds AioPreferencesActivity from that intent and clicks
 * header rows, and page finds the PreferenceFragment then shown, so each step edits the page
 * actually open. The main test's steps share the Robolectric application, its default preferences,
 * sticky broadcasts and AppWidgetManager shadow, and run in order. The second test checks that a
 * fragment name outside the app's pages is refused when the activity is created.
 */
package com.garronex.aiowidgets.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.InfoPreferences;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.ui.activities.widgets.Weather2x1WidgetActivity;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesAboutFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesCurrentWidgetsFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDeviceFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDisplayFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesWeatherFragment;
import com.garronex.aiowidgets.widgets.providers.Weather2x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The preference screens (J10a-J10e) as a user reaches them from the weather screen's menu:
 * settings shows the header list and a header opens its page; widgets opens the current widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class AioPreferencesActivityTest {

    /**
     * Robolectric's application for the whole class; preference reads, broadcasts and widget
     * registrations in one step of the main test stay visible to the later steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the weather screen starts (for result, request 1) for a menu item. */
    private Intent menu(int itemId) {
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so its options menu exists
        // before clickMenuItem is called on it.
        final WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, launcher).setup().get();
        shadowOf(weather).clickMenuItem(itemId);
        // Reads the intent from the shadow's record of startActivityForResult calls; if the menu
        // item started nothing that way, the test fails here instead of later.
        return shadowOf(weather).getNextStartedActivityForResult().intent;
    }

    /** Settings, then a tap on the header of the page (any page when page is null). */
    private ActivityController<AioPreferencesActivity> settings(Class page, Set<String> opened) {
        // Every call builds a new activity from a fresh menu intent, so a page opened by an
        // earlier call never carries over into the next step.
        final ActivityController<AioPreferencesActivity> controller =
                Robolectric.buildActivity(AioPreferencesActivity.class, menu(R.id.menu_settings)).setup();
        final ListView headers = controller.get().getListView();
        // With page null every enabled header is clicked in turn, so the returned activity ends on
        // the last one while opened still collects each page's class.
        for (int i = 0; i < headers.getCount(); i++) {
            // Items of the header list are PreferenceActivity.Header; fragment holds the class
            // name of the page that header opens, which is compared with the requested page's
            // name.
            final String fragment = ((PreferenceActivity.Header) headers.getItemAtPosition(i)).fragment;
            if (headers.getAdapter().isEnabled(i) && (page == null || page.getName().equals(fragment))) {
                // No row view is passed; position and id are both i.
                headers.performItemClick(null, i, i);
                // The header switch commits its fragment transaction through the main looper, so
                // idling here lets the new page be added before page() looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                if (opened != null) {
                    // Records the class of the page now shown; callers that pass null for opened
                    // only need the controller.
                    opened.add(page(controller).getClass().getName());
                }
            }
        }
        return controller;
    }

    /**
     * Returns the first PreferenceFragment in the activity's fragment manager, which relies on a
     * header switch leaving only one page added; with none added the test fails with an
     * AssertionError.
     */
    private static PreferenceFragment page(ActivityController<AioPreferencesActivity> controller) {
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void pagesOpenFromTheWeatherScreenAndApplyTheirSettings() throws Exception {
        // Every header of the list opens its page
        final Set<String> opened = new HashSet<>();
        // Passing null clicks every enabled header and records each page that appears.
        settings(null, opened);
        // Compared as sets, so a page opened twice counts once; a header that opens a page outside
        // these five, or a missing page, fails the equality.
        assertEquals(new HashSet<>(Arrays.asList(AioPreferencesAboutFragment.class.getName(),
                AioPreferencesDisplayFragment.class.getName(), AioPreferencesWeatherFragment.class.getName(),
                AioPreferencesDeviceFragment.class.getName(), AioPreferencesCurrentWidgetsFragment.class.getName())), opened);

        // Display: toggling translucency goes back to the weather screen as result bit 1
        ActivityController<AioPreferencesActivity> controller = settings(AioPreferencesDisplayFragment.class, null);
        final CheckBoxPreference translucent = (CheckBoxPreference) page(controller)
                .findPreference(app.getString(R.string.prefs_display_windows_translucent_key));
        // Flipping the current value makes this step a change whichever state the checkbox starts
        // in.
        translucent.setChecked(!translucent.isChecked());
        // Back finishes the preferences activity, which sets the result code read below.
        controller.get().onBackPressed();
        // Only the lowest bit is checked, so other bits the activity may set do not matter: a
        // result of 3 passes, 2 fails.
        assertEquals(1, shadowOf(controller.get()).getResultCode() & 1);

        // Weather units: a new unit is stored and announced once the page is left
        controller = settings(AioPreferencesWeatherFragment.class, null);
        ((ListPreference) page(controller).findPreference(
                app.getString(R.string.prefs_weather_data_temperature_unit_key))).setValue("1");
        // Lets work posted to the main looper by the value change run before the page is paused.
        shadowOf(Looper.getMainLooper()).idle();
        // The unit is expected to be stored and announced only when the page is left, so pause is
        // driven explicitly before checking.
        controller.pause();
        // The ListPreference value "1" is expected back as the int 1 from WeatherPreferences.
        assertEquals(1, WeatherPreferences.getTemperatureUnit(app));
        boolean sent = false;
        // The shadow keeps every broadcast sent through the application; the OR makes any one
        // matching action enough.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.garronex.aiowidgets.UNITS_CHANGED".equals(intent.getAction());
        }
        assertTrue(sent);

        // Device: Build, the battery sticky broadcast and /proc/version, refreshed every 5 s
        app.sendStickyBroadcast(battery(50));
        final PreferenceFragment device = page(settings(AioPreferencesDeviceFragment.class, null));
        // The model name is expected with its first letter upper-cased, e.g. a model "pixel" shows
        // as "Pixel".
        assertTrue(device.findPreference("DEVICE_SUMMARY").getSummary().toString().contains(
                Build.MODEL.substring(0, 1).toUpperCase() + Build.MODEL.substring(1)));
        assertTrue(device.findPreference("DEVICE_SUMMARY").getSummary().toString().contains("50%"));
        // Index 2 of the whitespace-split /proc/version text is the third word, the kernel release
        // in the usual "Linux version <release> …" form.
        assertTrue(device.findPreference("DEVICE_SYSTEM").getSummary().toString().contains(
                InfoPreferences.readFileText("/proc/version").split("\\s+")[2]));
        app.sendStickyBroadcast(battery(40));
        // Advancing the looper clock by 5 s lets the periodic refresh run once and read the new
        // sticky level, so the summary changes from 50% to 40%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(device.findPreference("DEVICE_SUMMARY").getSummary().toString().contains("40%"));

        // Current widgets (widgets menu item): lock screen and home screen apart, a tap opens the
        // widget's configure screen
        final AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Provider info built by hand for Weather2x1, with the receiver info from the package
        // manager, so the widgets page can label the bound widgets.
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Weather2x1.class);
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        shadowOf(manager).addBoundWidget(7, info);
        shadowOf(manager).addBoundWidget(8, info);
        // The host-category option decides the group: widget 7 goes under lock screen, widget 8
        // under home screen.
        manager.updateAppWidgetOptions(7, category(AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD));
        manager.updateAppWidgetOptions(8, category(AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN));
        // The widgets menu intent names the current-widgets page itself, so no header click is
        // needed and page() finds it straight away.
        controller = Robolectric.buildActivity(AioPreferencesActivity.class, menu(R.id.menu_widgets)).setup();
        final PreferenceFragment widgets = page(controller);
        final PreferenceGroup screen = widgets.getPreferenceScreen();
        assertEquals(app.getString(R.string.prefs_widgets_lockscreen), screen.getPreference(0).getTitle());
        assertEquals(app.getString(R.string.prefs_widgets_homescreen), screen.getPreference(1).getTitle());
        // Only the end of the row title is checked, so any prefix the page adds before the widget
        // label is allowed.
        assertTrue(((PreferenceGroup) screen.getPreference(1)).getPreference(0).getTitle().toString()
                .endsWith(app.getString(R.string.widget_label_weather2x1)));
        // Rows: lock screen category, widget 7, home screen category, widget 8
        widgets.getListView().performItemClick(null, 3, 3);
        final Intent configure = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Weather2x1WidgetActivity.class.getName(), configure.getComponent().getClassName());
        // The configure screen receives the widget id in the "ID" extra; the 0 default makes a
        // missing extra fail.
        assertEquals(8, configure.getIntExtra("ID", 0));
    }

    /**
     * PreferenceActivity throws IllegalArgumentException when its fragment check refuses the
     * fragment named in EXTRA_SHOW_FRAGMENT, and setup() lets that escape.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherFragments() {
        // Built directly rather than through menu(), naming the plain PreferenceFragment base
        // class, which is none of the app's pages.
        Robolectric.buildActivity(AioPreferencesActivity.class, new Intent(app, AioPreferencesActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceFragment.class.getName())).setup();
    }

    private static Intent battery(int level) {
        // With a scale of 100 the level is directly the percentage: level 40 gives 40/100 = 40%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    private static Bundle category(int category) {
        final Bundle options = new Bundle();
        // The options bundle the widgets page reads to tell lock-screen widgets from home-screen
        // ones.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, category);
        return options;
    }
}
