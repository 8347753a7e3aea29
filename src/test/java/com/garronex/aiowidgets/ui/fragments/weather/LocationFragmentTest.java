/*
 * Robolectric tests that drive the location manager of WeatherActivity from start to finish. Each
 * test launches the activity and opens LocationFragment through the drawer. It then calls run(),
 * which feeds queued AioService starts and the main looper until a check on the fragment's
 * LocationAdapter holds. setUp points HTTP at a local MetNoServer through the proxy properties and
 * hides the platform Geocoder, so place lookups can only go over HTTP. Nothing reaches the service
 * or the list until run() or click() pumps, so every user action must be followed by one of them
 * before asserting.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.services.AioService;
import com.garronex.aiowidgets.ui.activities.main.WeatherActivity;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.ui.adapters.DrawerAdapter;
import com.garronex.aiowidgets.ui.adapters.LocationAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;

import standin.metno.MetNoServer;

/**
 * Manage locations, opened from the weather screen's drawer. Places come from the Nominatim
 * stand-in (served by the met.no stand-in's port); the device has no platform Geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MetNoServer server;
    /**
     * The single AioService controller that run() delivers starts to. It is created on the first
     * start and rebuilt only after the service has stopped itself.
     */
    private ServiceController<AioService> service;
    /**
     * Every launched controller, so tearDown can destroy them all; index 0 is the first launch,
     * which the rotation step recreates.
     */
    private final List<ActivityController<WeatherActivity>> activities = new ArrayList<>();
    /**
     * Grows by one per delivered start, so each startCommand gets a new id within the test.
     */
    private int startId;
    /**
     * The fix that run() reports to the location manager after every round.
     */
    private Location position;

    @Before
    public void setUp() throws Exception {
        forgetDatabase();
        // Port 0 lets the server take a free port. The proxy properties then send HTTP connections
        // that honour them to that port on the loopback address.
        server = new MetNoServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        // Geocoder.isPresent() now reports false to the app for the rest of the test.
        ShadowGeocoder.setIsPresent(false);
        // The device is in Fremantle; run() reports this position to the location manager.
        position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(-32.056);
        position.setLongitude(115.745);
        position.setTime(System.currentTimeMillis());
    }

    @After
    public void tearDown() throws Exception {
        // Activities are destroyed before the service, and the server is stopped only after both.
        // The database helper is dropped again so nothing cached carries into the next test.
        for (ActivityController<WeatherActivity> activity : activities) {
            activity.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        forgetDatabase();
    }

    @Test
    public void placesAreSearchedAddedEditedAndKept() {
        WeatherActivity activity = launch();
        LocationFragment fragment = openManageLocations(activity);
        // A first start saves the automatic current-location entry.
        assertTrue(run(() -> fragment.firstLoaded && count(fragment) == 1));
        // The automatic row is recognised by flags equal to -1; the other tests use the same check
        // for the current-location row.
        assertEquals(-1, entry(fragment, 0).getFlags());

        // An empty field sends nothing; an unknown name opens the picker with its message.
        search(activity, "  ");
        // run() already took every queued start, so peeking null here means the blank text started
        // no service at all.
        assertNull(shadowOf(app).peekNextStartedService());
        search(activity, "Atlantis");
        // The picker is a DialogFragment found by tag; awaitDialog waits until its dialog is
        // actually showing.
        DialogFragment picker = awaitDialog(activity, "LocationFragment.ADDRESS_SELECTOR");
        assertEquals(app.getString(R.string.info_sum_no_result), shadowOf((AlertDialog) picker.getDialog()).getMessage());
        // Cancelling the empty picker clears the way for the next search's picker under the same
        // tag.
        picker.getDialog().cancel();

        // A found place is added once picked.
        search(activity, "Oslo");
        // The positive button accepts the picker's choice. The add request it starts is delivered
        // by the run() that follows.
        click(awaitDialog(activity, "LocationFragment.ADDRESS_SELECTOR"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(run(() -> count(fragment) == 2));
        search(activity, "Paris");
        click(awaitDialog(activity, "LocationFragment.ADDRESS_SELECTOR"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(run(() -> count(fragment) == 3));

        // The device's position (Fremantle) is added as the nearest place.
        shadowOf(activity).clickMenuItem(R.id.menu_current);
        assertTrue(run(() -> count(fragment) == 4));
        assertEquals("Perth", entry(fragment, 3).getTitle());

        // Edit: Perth up, renamed and re-iconed; Oslo deleted; then edit mode is left.
        ListView list = fragment.getView().findViewById(R.id.location_list);
        // A long click on row 3 starts edit mode with Perth selected. The contextual items are
        // then fed straight to onActionItemClicked. Trace: [current, Oslo, Paris, Perth] becomes
        // [current, Oslo, Perth, Paris] after up, and [current, Perth, Paris] once Oslo is
        // deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_up));
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_rename));
        DialogFragment rename = awaitDialog(activity, "LocationFragment.TEXT_EDITOR");
        ((EditText) ((ViewGroup) rename.getDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("Office");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_icon));
        ListView icons = ((AlertDialog) awaitDialog(activity, "LocationFragment.ICON_SELECTOR").getDialog()).getListView();
        // Icon row 2 is the one later read back as ic_workplace.
        icons.performItemClick(null, 2, 0);
        // In edit mode an item click moves the selection to Oslo at index 1, so the delete acts on
        // Oslo and not on Perth.
        list.performItemClick(null, 1, 0);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        // The close button sits in the framework's id namespace, so it is looked up by name rather
        // than through R.
        activity.findViewById(activity.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
        // Closing edit mode must leave no pending change in the adapter while the adapter still
        // records that the list was modified.
        assertTrue(run(() -> !getAdapter(fragment).hasChanges() && getAdapter(fragment).wasModified()));

        // Leaving the screen refreshes the drawer; a new start shows the same list.
        activity.onBackPressed();
        // drawerTitles joins the label, or else the title, of each type 1 or 2 drawer entry. The
        // check therefore needs Office followed by Paris as the drawer's last two such entries.
        assertTrue(run(() -> drawerTitles(activity).endsWith("|Office|Paris|")));
        activity.finish();
        // A second launch rebuilds the list from the database, so these asserts prove that the
        // edits were stored and not just shown.
        LocationFragment again = openManageLocations(launch());
        assertTrue(run(() -> count(again) == 3));
        assertEquals("Office", entry(again, 1).getLabel());
        assertEquals("Perth", entry(again, 1).getTitle());
        assertEquals(R.drawable.ic_workplace, entry(again, 1).getIconRes());
        assertEquals("Paris", entry(again, 2).getTitle());
    }

    @Test
    public void atMost32LocationsAndMovesStayInsideTheList() {
        // Seeded starts only queue intents; the first run() after the launch delivers all 32.
        // setUrl carries a zone id, as in the Oslo seed below.
        for (int i = 0; i < 32; i++) {
            Address place = new Address(Locale.US);
            place.setLocality("Place " + i);
            place.setLatitude(i);
            place.setLongitude(i);
            place.setUrl("UTC");
            ServiceLauncher.startAddressRequest(app, false, place, "aiowidgets.Test.SEED");
        }
        WeatherActivity activity = launch();
        LocationFragment fragment = openManageLocations(activity);
        assertTrue(run(() -> count(fragment) == 32));

        // A 33rd place is refused before any request.
        shadowOf(activity).clickMenuItem(R.id.menu_current);
        // A condition that is always false just pumps two rounds, about 100 ms of looper time; the
        // result is ignored on purpose.
        run(() -> false, 2);
        // No start was queued, so the 33rd place was refused before any lookup, and the alert
        // gives the reason.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(app.getString(R.string.info_weaz_locs_sum_max_loc_reached),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The first entry cannot go up, nor the last one down.
        ListView list = fragment.getView().findViewById(R.id.location_list);
        // Row 0 is selected and moved up, then the selection moves to row 31, which is moved down.
        // Neither edge move may leave a pending change or reorder the ends.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_up));
        list.performItemClick(null, 31, 0);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_down));
        assertFalse(getAdapter(fragment).hasChanges());
        assertEquals("Place 0", entry(fragment, 0).getTitle());
        assertEquals("Place 31", entry(fragment, 31).getTitle());
    }

    @Test
    public void deletingTheCurrentLocationOffersItAgainAtOnce() {
        Address oslo = new Address(Locale.US);
        oslo.setLocality("Oslo");
        oslo.setUrl("Europe/Oslo");
        ServiceLauncher.startAddressRequest(app, false, oslo, "aiowidgets.Test.SEED");
        WeatherActivity activity = launch();
        LocationFragment fragment = openManageLocations(activity);
        // Only the seeded Oslo row is there after the first load.
        assertTrue(run(() -> fragment.firstLoaded && count(fragment) == 1));
        shadowOf(activity).clickMenuItem(R.id.menu_gps);
        // Adding the current location appends a flags -1 row, and the gps item is disabled while
        // that row exists.
        assertTrue(run(() -> count(fragment) == 2 && entry(fragment, 1).getFlags() == -1));
        MenuItem gps = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_gps);
        assertFalse(gps.isEnabled());

        // The current-location row is deleted in edit mode: adding it back is offered at once.
        ListView list = fragment.getView().findViewById(R.id.location_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        // The gps item is enabled again at once, before edit mode is closed.
        assertTrue(gps.isEnabled());
        activity.findViewById(activity.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
        assertTrue(run(() -> !getAdapter(fragment).hasChanges() && count(fragment) == 1));
        shadowOf(activity).clickMenuItem(R.id.menu_gps);
        assertTrue(run(() -> count(fragment) == 2 && entry(fragment, 1).getFlags() == -1));

        // Both rows deleted, then the screen rotated: its menu still adds the current location.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Two deletes made from the one selection leave the list empty, as the count of 0 below
        // confirms.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        activity.findViewById(activity.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
        assertTrue(run(() -> !getAdapter(fragment).hasChanges() && count(fragment) == 0));
        // recreate() stands for rotation. The restored fragment is found again in the new
        // activity, and its menu must still offer gps with the list empty.
        WeatherActivity rotated = activities.get(0).recreate().get();
        LocationFragment restored = find(rotated);
        shadowOf(rotated).clickMenuItem(R.id.menu_gps);
        assertTrue(run(() -> count(restored) == 1 && entry(restored, 0).getFlags() == -1));
    }

    /** The app keeps one database helper per process; each test gets its own empty database. */
    private static void forgetDatabase() throws Exception {
        // Setting the static helper field to null drops the cached helper, so the next caller
        // opens a new one for the current application.
        Field helper = Class.forName("com.garronex.aiowidgets.data.database.DatabaseHelperProvider").getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private WeatherActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so tearDown can destroy it.
        activities.add(Robolectric.buildActivity(WeatherActivity.class, launcher).setup());
        return activities.get(activities.size() - 1).get();
    }

    /** Taps the drawer's "Manage locations" entry (id 1). */
    private LocationFragment openManageLocations(WeatherActivity activity) {
        ListView drawer = activity.findViewById(R.id.drawer_view);
        // The drawer fills in asynchronously, so the code waits until the entry exists before
        // clicking it.
        assertTrue(run(() -> manageEntry(drawer) >= 0));
        drawer.performItemClick(null, manageEntry(drawer), 1L);
        // Ten rounds let the fragment transaction commit before find() looks for the fragment.
        run(() -> false, 10);
        return find(activity);
    }

    private static LocationFragment find(WeatherActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) {
                return (LocationFragment) f;
            }
        }
        throw new AssertionError("no LocationFragment");
    }

    private static int manageEntry(ListView drawer) {
        for (int i = 0; i < drawer.getCount(); i++) {
            // An entry matches only with item id 1 and type 3 together.
            if (drawer.getItemIdAtPosition(i) == 1L && ((DrawerAdapter) drawer.getAdapter()).getEntry(i).getType() == 3) {
                return i;
            }
        }
        return -1;
    }

    private void search(WeatherActivity activity, String text) {
        // menu_new shows the action bar's custom EditText; menu_search then submits whatever text
        // it holds.
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        ((EditText) activity.getActionBar().getCustomView()).setText(text);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
    }

    private DialogFragment awaitDialog(WeatherActivity activity, String tag) {
        // The tag is the failure message, so a timeout names the dialog that never showed.
        assertTrue(tag, run(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
        }));
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Two rounds let the button's effects, dismissal and any started service, go through
        // before the caller asserts.
        run(() -> false, 2);
    }

    private static LocationAdapter getAdapter(LocationFragment fragment) {
        return (LocationAdapter) ((ListView) fragment.getView().findViewById(R.id.location_list)).getAdapter();
    }

    private static int count(LocationFragment fragment) {
        return getAdapter(fragment).getCount();
    }

    private static AdapterEntry entry(LocationFragment fragment, int position) {
        return getAdapter(fragment).getEntry(position);
    }

    private static String drawerTitles(WeatherActivity activity) {
        DrawerAdapter drawer = (DrawerAdapter) ((ListView) activity.findViewById(R.id.drawer_view)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            AdapterEntry entry = drawer.getEntry(i);
            if (entry.getType() == 1 || entry.getType() == 2) {
                titles.append(entry.getLabel() != null ? entry.getLabel() : entry.getTitle()).append('|');
            }
        }
        return titles.toString();
    }

    private boolean run(BooleanSupplier done) {
        // At most 1500 rounds: 75 s of looper time, plus 20 ms of real sleep per round.
        return run(done, 1500);
    }

    /** Runs the services the app starts and the main looper until done holds (rounds x 50 ms at most). */
    private boolean run(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds; i++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // A service that stopped itself is gone; the next start makes a new one, as on a device.
                if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
                if (service == null) {
                    service = Robolectric.buildService(AioService.class, next).create();
                }
                // Every start after the first reuses the same service instance, as the system does
                // while a service stays alive.
                service.withIntent(next).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The fix is reported every round, so a listener registered at any point receives it
            // within one round.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
