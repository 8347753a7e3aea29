/*
 * Lists every placed instance of each provider class in WIDGET_PROVIDERS as a tappable preference
 * screen, grouped into lock screen and home screen sections. On each resume, loadWidgets asks
 * AppWidgetManager for the ids of each provider and sorts them into mLockList or mHomeList.
 * displayWidgets then builds a fresh screen from those two lists and clears them. Tapping an entry
 * opens the activity paired with its provider and passes it the widget id. The API level decides
 * whether the host category can be read and how labels are obtained.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.time.TimeFormatter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.ui.activities.widgets.ClockWidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Home4x1WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Home4x2WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.HomeWidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.SwitchsWidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.SystemMonitorWidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Weather2x1WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Weather3x2WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Weather4x1WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Wide6x1WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Wide6x2WidgetActivity;
import com.garronex.aiowidgets.ui.activities.widgets.Wide8x2WidgetActivity;
import com.garronex.aiowidgets.ui.fragments.base.AioPreferenceFragment;
import com.garronex.aiowidgets.widgets.providers.Clock;
import com.garronex.aiowidgets.widgets.providers.Home;
import com.garronex.aiowidgets.widgets.providers.Home4x1;
import com.garronex.aiowidgets.widgets.providers.Home4x2;
import com.garronex.aiowidgets.widgets.providers.Switchs;
import com.garronex.aiowidgets.widgets.providers.SystemMonitor;
import com.garronex.aiowidgets.widgets.providers.Weather2x1;
import com.garronex.aiowidgets.widgets.providers.Weather3x2;
import com.garronex.aiowidgets.widgets.providers.Weather4x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x2;
import com.garronex.aiowidgets.widgets.providers.Wide8x2;

import java.util.ArrayList;
import java.util.List;

public final class AioPreferencesCurrentWidgetsFragment extends AioPreferenceFragment {

    private static final String NAME = "Prefs Currents";

    /**
     * Runs parallel to WIDGET_ACTIVITIES: the provider at index i is paired with the activity at
     * the same index. Both arrays must keep the same order, and the activities array must be at
     * least as long, or loadWidgets throws ArrayIndexOutOfBoundsException.
     */
    private static final Class[] WIDGET_PROVIDERS = {
            Clock.class,
            Home.class,
            Home4x1.class,
            Home4x2.class,
            Switchs.class,
            SystemMonitor.class,
            Weather2x1.class,
            Weather3x2.class,
            Weather4x1.class,
            Wide6x1.class,
            Wide6x2.class,
            Wide8x2.class
    };

    /**
     * Activity launched for a widget of the provider at the same index in WIDGET_PROVIDERS; for
     * example, index 4 pairs Switchs with SwitchsWidgetActivity.
     */
    private static final Class[] WIDGET_ACTIVITIES = {
            ClockWidgetActivity.class,
            HomeWidgetActivity.class,
            Home4x1WidgetActivity.class,
            Home4x2WidgetActivity.class,
            SwitchsWidgetActivity.class,
            SystemMonitorWidgetActivity.class,
            Weather2x1WidgetActivity.class,
            Weather3x2WidgetActivity.class,
            Weather4x1WidgetActivity.class,
            Wide6x1WidgetActivity.class,
            Wide6x2WidgetActivity.class,
            Wide8x2WidgetActivity.class
    };

    /**
     * Entries found for home screen hosts. Below Jelly Bean MR2 the host category is not read, so
     * every widget lands here. Both lists hold WidgetPrefEntry objects and are emptied again once
     * they have been displayed.
     */
    private final List mHomeList = new ArrayList<>();
    /**
     * Entries whose host reports the keyguard category; this list is only filled on Jelly Bean MR2
     * and later.
     */
    private final List mLockList = new ArrayList<>();

    @Override
    protected final String getFragmentName() {
        return NAME;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Loading must run before displaying, because displayWidgets reads the lists that
        // loadWidgets fills. Doing both on every resume picks up widgets added or removed while
        // the fragment was hidden.
        loadWidgets();
        displayWidgets();
    }

    private void displayWidgets() {
        final Activity activity = getActivity();
        if (activity != null) {
            final PreferenceManager manager = getPreferenceManager();
            if (manager != null) {
                // A new screen replaces the previous one on every call, so repeated resumes do not
                // stack duplicate entries.
                final PreferenceScreen screen = manager.createPreferenceScreen(activity);
                if (screen != null) {
                    setPreferenceScreen(screen);

                    // Lock screen widgets are added before home screen ones, so their category
                    // appears first; each call returns how many entries it added.
                    int total = displayWidgets(activity, mLockList, screen,
                            R.string.prefs_widgets_lockscreen);
                    total += displayWidgets(activity, mHomeList, screen,
                            R.string.prefs_widgets_homescreen);

                    // When neither list has a widget, a single summary-only preference says
                    // nothing was found instead of leaving the screen blank.
                    if (total <= 0) {
                        final Preference emptyPref = new Preference(activity);
                        screen.addPreference(emptyPref);
                        emptyPref.setSummary(R.string.prefs_widgets_notfound);
                    }
                }
            }
        }
    }

    /**
     * Adds one titled category holding a preference per entry of list and returns the entry count.
     * An empty list adds no category and returns 0. The list is cleared in every case, so the same
     * entries are never shown twice.
     */
    private static int displayWidgets(final Context context, final List list,
                                      final PreferenceScreen screen, final int titleResource) {
        int widgetCount = 0;

        if (list.size() > 0) {
            final PreferenceCategory category = new PreferenceCategory(context);
            screen.addPreference(category);
            category.setTitle(titleResource);

            String number;
            long lastUpdate;

            for (Object obj : list) {
                final WidgetPrefEntry item = (WidgetPrefEntry) obj;

                // Numbering starts at 1 in each category because widgetCount is local to this
                // call; the second entry named "Clock" gets the title "2.   Clock".
                widgetCount++;
                final Preference preference = new Preference(context);
                category.addPreference(preference);

                final Intent intent = new Intent(context, item.mWidgetPrefsImplClass);
                // The widget id travels under the "ID" extra so the opened activity knows which
                // widget instance it was launched for.
                intent.putExtra("ID", item.mWidgetId);
                preference.setIntent(intent);

                number = Integer.toString(widgetCount);
                preference.setTitle(number + ".   " + item.mNameStr);

                // The mSettingsFlags value is formatted as a date and time for the summary; zero
                // or a negative value leaves the preference without a summary.
                lastUpdate = item.mSettingsFlags;
                if (lastUpdate > 0) {
                    preference.setSummary("     " + TimeFormatter.formatDateTimeFull(context, lastUpdate,
                            TimeZones.defaultZone()));
                }
            }
        }

        // Clearing here leaves both lists empty between resumes; loadWidgets also clears them
        // before refilling.
        list.clear();
        return widgetCount;
    }

    @SuppressWarnings("ConstantConditions")
    private void loadWidgets() {
        mHomeList.clear();
        mLockList.clear();

        final Context context = getApplicationContext();
        if (context != null) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            if (widgetManager != null) {
                // 0: no host category, 1: host category, 2: host category with loaded labels
                int mode;
                // Lollipop and later read the host category and load labels through the
                // PackageManager. Jelly Bean MR2 up to Lollipop reads the category but uses the
                // raw label field. Older releases have no host category, so mode 0 sends every
                // widget to the home list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mode = 2;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mode = 1;
                } else {
                    mode = 0;
                }

                // WIDGET_PROVIDERS sets the loop length, and WIDGET_ACTIVITIES is indexed with the
                // same index.
                final int length = WIDGET_PROVIDERS.length;
                for (int index = 0; index < length; index++) {
                    loadWidgets(context, widgetManager, WIDGET_PROVIDERS[index],
                            WIDGET_ACTIVITIES[index], mode);
                }
            }
        }
    }

    /**
     * Fetches all ids currently bound to one provider component and adds an entry for each, using
     * the add method that mode selects. A null or empty id array adds nothing.
     */
    private void loadWidgets(final Context context, final AppWidgetManager widgetManager,
                                    final Class providerClass, final Class activityClass, int mode) {
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, providerClass));
        if (ids != null && ids.length > 0) {
            PackageManager manager = context.getPackageManager();
            AppWidgetProviderInfo providerInfo = null;

            for (int id : ids) {
                // The provider info is fetched from the first id that returns one. It is then
                // reused for the other ids of the same provider, which share that provider's
                // label.
                if (providerInfo == null) {
                    providerInfo = widgetManager.getAppWidgetInfo(id);
                }

                // Any mode value other than 1 or 2 falls through to addWidget.
                switch (mode) {
                    case 1:
                        addJellyBeanMR2Widget(context, providerInfo, activityClass, id,
                                widgetManager);
                        break;

                    case 2:
                        addLollipopWidget(context, providerInfo, activityClass, id, widgetManager,
                                manager);
                        break;

                    default:
                        addWidget(context, providerInfo, activityClass, id);
                        break;
                }
            }
        }
    }

    /**
     * Mode 0 path: no host category is available, so the widget is always filed under the home
     * screen.
     */
    private void addWidget(final Context context, final AppWidgetProviderInfo providerInfo,
                           final Class activityClass, int id) {
        mHomeList.add(new WidgetPrefEntry(context, id, providerInfo.label, activityClass));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addJellyBeanMR2Widget(final Context context, final AppWidgetProviderInfo providerInfo,
                                              final Class activityClass, int id,
                                              final AppWidgetManager widgetManager) {
        Bundle options = widgetManager.getAppWidgetOptions(id);
        if (options != null) {
            // A missing category reads as -1. That value, and any value other than home screen or
            // keyguard, matches no case, so such widgets are left out of both lists.
            switch (options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1)) {
                case AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN:
                    mHomeList.add(new WidgetPrefEntry(context, id, providerInfo.label, activityClass));
                    break;

                case AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD:
                    mLockList.add(new WidgetPrefEntry(context, id, providerInfo.label, activityClass));
                    break;
            }
        }
    }

    /**
     * Sorts widgets the same way as addJellyBeanMR2Widget, but takes the label from loadLabel with
     * the PackageManager instead of the label field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addLollipopWidget(final Context context, final AppWidgetProviderInfo providerInfo,
                                          final Class activityClass, int id,
                                          final AppWidgetManager widgetManager,
                                          final PackageManager manager) {
        Bundle options = widgetManager.getAppWidgetOptions(id);
        if (options != null) {
            switch (options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1)) {
                case AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN:
                    mHomeList.add(new WidgetPrefEntry(context, id, providerInfo.loadLabel(manager), activityClass));
                    break;

                case AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD:
                    mLockList.add(new WidgetPrefEntry(context, id, providerInfo.loadLabel(manager), activityClass));
                    break;
            }
        }
    }
}
