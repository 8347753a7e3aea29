/*
 * Starts each widget's configure activity as a launcher does, with ACTION_APPWIDGET_CONFIGURE and
 * a widget id created on Robolectric's AppWidgetManager shadow, then works the screen: pager pages
 * are chosen, previews rendered off the main thread are awaited with waitForPreview, and validate
 * is clicked. runService picks the screen's request of one category from the queued service
 * starts, runs it on a fresh AioService and waits until the widget view or the screen shows the
 * answer. configureAndPlace bundles this round trip for the simple screens, and reopening with the
 * "ID" extra checks what was stored.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.model.LocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.services.AioService;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.providers.Clock;
import com.garronex.aiowidgets.widgets.providers.Home;
import com.garronex.aiowidgets.widgets.providers.Switchs;
import com.garronex.aiowidgets.widgets.providers.SystemMonitor;
import com.garronex.aiowidgets.widgets.providers.Weather2x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x2;
import com.garronex.aiowidgets.widgets.providers.Wide8x2;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The configure screens as a launcher starts them for a newly placed widget (J11).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow both creates widget ids and returns the views the providers apply to them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void clock() throws Exception {
        configureAndPlace(ClockWidgetActivity.class, Clock.class, R.layout.widget_clock);
    }

    @Test
    public void home() throws Exception {
        configureAndPlace(HomeWidgetActivity.class, Home.class, R.layout.widget_home);
    }

    @Test
    public void lastBackgroundAndTextEffectOutliveTheFirstUpdate() throws Exception {
        int id = widgets.createWidget(Home.class, R.layout.widget_home);
        HomeWidgetActivity activity = start(HomeWidgetActivity.class, configureIntent(HomeWidgetActivity.class, id)).get();
        ViewPager pager = activity.findViewById(R.id.widget_pager);
        // The last background ("White") and the last text effect ("Big glow") the screen offers.
        openThirdSection(activity, R.id.widget_panel_colors);
        pager.setCurrentItem(14, false);
        openThirdSection(activity, R.id.widget_panel_text);
        pager.setCurrentItem(8, false);
        // Validate stores both choices and queues the request that draws the widget.
        shadowOf(activity).clickMenuItem(R.id.menu_validate);

        View before = widgets.getViewFor(id);
        // Every update then inflates a new view, so a changed reference proves an update ran.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Category 4 is the request validate queues to draw the widget.
        runService(4, () -> widgets.getViewFor(id) != before);
        ImageView background = widgets.getViewFor(id).findViewById(R.id.widget_background);
        // The redrawn widget's background must come from the white resource, the last background
        // chosen.
        assertEquals(R.drawable.bg_widget_color_white, shadowOf(background.getDrawable()).getCreatedFromResId());

        // Reopened with only "ID", without the configure action, as an already placed widget is
        // reopened.
        ActivityController<HomeWidgetActivity> again = start(HomeWidgetActivity.class, new Intent(app, HomeWidgetActivity.class).putExtra("ID", id));
        // openThirdSection returns the page shown, so the stored choices reappear as pages 14 and
        // 8.
        assertEquals(14, openThirdSection(again.get(), R.id.widget_panel_colors));
        assertEquals(8, openThirdSection(again.get(), R.id.widget_panel_text));

        // An unsaved background change to the reopened widget outlives a rotation on another panel.
        openThirdSection(again.get(), R.id.widget_panel_colors);
        ((ViewPager) again.get().findViewById(R.id.widget_pager)).setCurrentItem(3, false);
        // Switching to the text panel moves the pager away from the unsaved background page before
        // the rotation.
        openThirdSection(again.get(), R.id.widget_panel_text);
        // recreate() rebuilds the activity as a rotation would; the unsaved choice of page 3 must
        // survive it.
        again.recreate();
        shadowOf(again.get()).clickMenuItem(R.id.menu_validate);
        // The stored format must be 3, the page picked before the rotation, not the saved 14.
        assertEquals(3, AppWidgetSettings.load(app, id, true).getFormat());
    }

    @Test
    public void weatherWithCurrentLocation() throws Exception {
        Weather2x1WidgetActivity activity = configureAndPlace(Weather2x1WidgetActivity.class,
                Weather2x1.class, R.layout.widget_weather_2x1);

        // The location list comes from the service; a fresh database offers the current location.
        TextView title = activity.findViewById(R.id.widget_pager_title);
        // Opening the location panel sends the request for the location list to the service.
        activity.findViewById(R.id.widget_panel_location).performClick();
        String current = app.getString(R.string.text_weaz_current_loc);
        // Category 2 answers with the list; on a fresh database the title shows the
        // current-location text.
        runService(2, () -> current.equals(title.getText().toString()));

        shadowOf(activity).clickMenuItem(R.id.menu_validate);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The widget id comes back in the result intent; a missing extra gives 0.
        int id = shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        LocationInfo location = LocationJson.fromJson(AppWidgetSettings.load(app, id, false).getLocation());
        // Choosing the current location stores a location marked enabled.
        assertTrue(location.isEnabled());
    }

    @Test
    @Config(qualifiers = "large")
    public void wideOnLargeScreen() throws Exception {
        // The large qualifier lets this screen accept the 6x2 widget instead of refusing it.
        configureAndPlace(Wide6x2WidgetActivity.class, Wide6x2.class, R.layout.widget_wide_6x2);
    }

    @Test
    public void switches() throws Exception {
        configureAndPlace(SwitchsWidgetActivity.class, Switchs.class, R.layout.widget_switchs);
    }

    @Test
    public void systemMonitor() throws Exception {
        configureAndPlace(SystemMonitorWidgetActivity.class, SystemMonitor.class, R.layout.widget_system);
    }

    @Test
    public void wide8x2RefusesNormalScreen() {
        int id = widgets.createWidget(Wide8x2.class, R.layout.widget_wide_8x2);
        Activity activity = start(Wide8x2WidgetActivity.class, configureIntent(Wide8x2WidgetActivity.class, id)).get();

        // On the default normal screen the 8x2 screen finishes during setup, with RESULT_CANCELED
        // and the invalid-size toast.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.info_sum_invalid_widget_size), ShadowToast.getTextOfLatestToast());
    }

    /**
     * New widget: preview shown, a section change changes the preview, validate stores the settings,
     * returns RESULT_OK with the id and has the service draw the widget; re-opened with "ID" the
     * stored choice is shown again.
     */
    private <T extends WidgetSettingsActivity> T configureAndPlace(Class<T> screen,
            Class<? extends AppWidgetProvider> provider, int widgetLayout) throws Exception {
        int id = widgets.createWidget(provider, widgetLayout);
        T activity = start(screen, configureIntent(screen, id)).get();
        ViewPager pager = activity.findViewById(R.id.widget_pager);

        // The pager opens on the widget's current value; another page shows another preview.
        Bitmap shown = waitForPreview(pager, pager.getCurrentItem());
        // Picks a page other than the current one: starting on 0 gives 5, starting on 5 gives 1.
        int choice = pager.getCurrentItem() == 5 ? 1 : 5;
        pager.setCurrentItem(choice, false);
        // sameAs compares pixels, so differing bitmaps prove the preview follows the chosen page.
        assertFalse(shown.sameAs(waitForPreview(pager, choice)));

        shadowOf(activity).clickMenuItem(R.id.menu_validate);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Settings are stored in the "AppWidgetSettings" preferences under the widget id as a
        // string key.
        assertTrue(app.getSharedPreferences("AppWidgetSettings", 0).contains(Integer.toString(id)));

        View before = widgets.getViewFor(id);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Category 4 draws the widget; the changed view reference shows it was drawn again.
        runService(4, () -> widgets.getViewFor(id) != before);

        T again = start(screen, new Intent(app, screen).putExtra("ID", id)).get();
        // The reopened pager must start on the page chosen before validating.
        assertEquals(choice, ((ViewPager) again.findViewById(R.id.widget_pager)).getCurrentItem());
        return again;
    }

    /** Opens a panel's third section (background, text effect) and returns the page it shows. */
    private static int openThirdSection(Activity screen, int panel) {
        screen.findViewById(panel).performClick();
        // The third section holds the backgrounds on the colors panel and the text effects on the
        // text panel.
        screen.findViewById(R.id.widget_section_third).performClick();
        return ((ViewPager) screen.findViewById(R.id.widget_pager)).getCurrentItem();
    }

    private Intent configureIntent(Class<?> screen, int id) {
        // The action plus an explicit class, with the new widget's id in EXTRA_APPWIDGET_ID, as a
        // launcher sends it.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Previews render on AsyncTask threads; idle the main looper until the page shows its bitmap. */
    private static Bitmap waitForPreview(ViewPager pager, int page) throws InterruptedException {
        // Up to 1000 tries with 10 ms real sleeps, about 10 s, since the render threads run in
        // real time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View holder = pager.findViewWithTag("AWS_PI_" + page);
            ImageView preview = holder == null ? null : holder.findViewById(R.id.widget_preview);
            // Any drawable that is not a BitmapDrawable counts as not rendered yet.
            if (preview != null && preview.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) preview.getDrawable()).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no preview on page " + page);
    }

    /** Runs the next request of this category the screen sent to AioService until its answer shows. */
    private void runService(int category, BooleanSupplier answered) throws InterruptedException {
        Intent request;
        // Starts of other categories are taken off the queue and dropped; a missing category extra
        // reads as 0.
        while ((request = shadowOf(app).getNextStartedService()) != null
                && request.getByteExtra("IN_CATEGORY", (byte) 0) != category) {
            // requests of other categories are not needed here
        }
        // Null here means the screen never queued a request of this category.
        assertNotNull(request);
        // A fresh service for each request, started with id 1; nothing is carried over from
        // earlier requests.
        Robolectric.buildService(AioService.class, request).create().startCommand(0, 1);
        // Up to 1000 rounds of idling plus 10 ms sleeps for the answer to reach the main thread.
        for (int i = 0; i < 1000 && !answered.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer to category " + category, answered.getAsBoolean());
    }
}
