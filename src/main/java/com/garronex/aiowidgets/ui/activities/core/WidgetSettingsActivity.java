/*
 * Drives a widget configuration screen whose layout depends on the option bitmask passed by the
 * subclass constructor. That mask decides which of four category panels (style, colors, text,
 * location) appear, and which of three section icons appear inside the selected panel. A ViewPager
 * shows one preview bitmap per option value; each preview is built by renderPreview from a copy of
 * the shared AppWidgetSettings. Selecting a page writes that value into the settings. The validate
 * menu item saves them, sets RESULT_OK and sends a widget update. For location-aware widgets, a
 * local broadcast receiver feeds list, add, search and geolocation results back into the
 * package-private callbacks, and the callbacks that carry an id drop any reply whose id differs
 * from searchId.
 */
package com.garronex.aiowidgets.ui.activities.core;

import android.app.ActionBar;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.method.TextKeyListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.location.LocationRequests;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.ui.activities.main.WeatherActivity;
import com.garronex.aiowidgets.ui.adapters.BitmapProvider;
import com.garronex.aiowidgets.ui.adapters.PreviewPagerAdapter;
import com.garronex.aiowidgets.ui.dialogs.common.AddressListener;
import com.garronex.aiowidgets.ui.dialogs.common.AddressSelectorDialog;
import com.garronex.aiowidgets.ui.dialogs.common.AddressSelectorListener;
import com.garronex.aiowidgets.ui.dialogs.common.ConfirmDialog;
import com.garronex.aiowidgets.ui.dialogs.common.ConfirmListener;
import com.garronex.aiowidgets.ui.dialogs.common.ErrorCodeDialog;
import com.garronex.aiowidgets.ui.dialogs.common.LocationProviderDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RetryDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RotatingWarningDialog;
import com.garronex.aiowidgets.ui.dialogs.common.WarningDialog;
import com.garronex.aiowidgets.ui.views.AioEditText;
import com.garronex.aiowidgets.ui.views.AioTextView;
import com.garronex.aiowidgets.ui.views.ImeBackListener;
import com.garronex.aiowidgets.ui.views.WeatherPagerTransformer;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

import java.util.ArrayList;

/*
 * Base activity for configuring an app widget
 */
public abstract class WidgetSettingsActivity extends AioActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, BitmapProvider,
        AddressSelectorListener, ConfirmListener, AddressListener, ImeBackListener {
    /**
     * Option bitmask given by the subclass. Bits 1, 2 and 4 are the style sections, 8, 16 and 32
     * the colors sections, 64, 128 and 256 the text sections, and 512, 1024 and 2048 the location
     * actions. A panel is shown when any of its three bits is set, and a section icon only when
     * its own bit is set. The same bit values are stored in sectionOption and used as switch keys
     * in applyOption, renderPreview and refreshPager.
     */
    private final int widgetFlags;
    /**
     * Settings being edited. They are restored from state, loaded from the "ID" extra, or created
     * for a new widget id when binding. When this is null, preview rendering, option application,
     * pager refresh and saving all do nothing.
     */
    private AppWidgetSettings settings;

    /**
     * Category panels. Each stays null when none of its bits is present in widgetFlags or its view
     * is missing, which is why onClick null-checks them before comparing.
     */
    private LinearLayout stylePanel;
    private LinearLayout colorsPanel;
    private LinearLayout textPanel;
    private LinearLayout locationPanel;

    /**
     * Row of three section icons for the selected category, plus the title shown above the pager
     * for the active section.
     */
    private LinearLayout sectionsLayout;
    private ImageView firstSectionIcon;
    private ImageView secondSectionIcon;
    private ImageView thirdSectionIcon;
    private AioTextView sectionTitle;

    private ViewPager pager;
    private AioTextView pagerTitle;

    private MenuItem searchMenuItem;
    private MenuItem validateMenuItem;

    /**
     * Both tasks are created on demand by setSearchMode and reused afterwards. Posting one cancels
     * the other, so only the most recently requested search-mode state is carried out.
     */
    private ShowKeyboardTask progressRunnable;
    private HideKeyboardTask idleRunnable;
    /**
     * Receiver for the "aiowidgets.AioAppWidgetActivity.LOCATION" local broadcast. It is created
     * only for widgets that support locations, and it is unregistered and cleared in
     * releaseLocationSearch.
     */
    private ServiceResultReceiver locationReceiver;
    /**
     * Location list keyed by contiguous indices starting at 0, so each key equals the pager page
     * that shows the entry. It stays null for widgets without location bits. For location widgets
     * it is restored from state or created empty in setupActionBarSearch, and canAddLocation stops
     * growth past 32 entries.
     */
    private SparseArray<LocationEntry> locationEntries;

    // Selected options
    private int styleOption = 0;
    /**
     * The last section bit chosen in each of the style, colors and text categories. selectPanel
     * copies it back into sectionOption, so switching panels returns to the same section.
     * sectionOption holds the bit of the active section; 0 lets setupSectionIcon pick the first
     * visible section.
     */
    private int colorsOption = 0;
    private int textOption = 0;
    private int sectionOption = 0;
    /**
     * 0 means no category yet, and the first panel created by createPanel claims it. The values 1
     * to 4 are the style, colors, text and location panels, and 4 switches the pager to the
     * location list.
     */
    private byte category = 0;
    /**
     * geolocationIndex is the key of the entry whose code is -1 (the current-position entry), or
     * -1 when there is none. locationIndex is the selected location page, or -1 before any
     * selection.
     */
    private int geolocationIndex = -1;
    private int locationIndex = -1;
    /**
     * Incremented before every search or current-location request and on forced cancel. A callback
     * whose id differs from it belongs to an abandoned request and is ignored.
     */
    private long searchId = 0;
    /**
     * Timestamp of the selected saved location. Long.MIN_VALUE stands for the current-position
     * entry or for no choice, and in that case onLocationsLoaded selects the code -1 entry when
     * the list arrives.
     */
    private long locationId = Long.MIN_VALUE;

    /**
     * binding is set when the activity got a new widget id through EXTRA_APPWIDGET_ID instead of
     * an existing settings "ID". modified is set whenever a pager page is selected.
     * refreshLocations is set once a location has been added and makes onDestroy send a toggle
     * request when finishing. searchMode records whether the action bar search field is active; it
     * is saved so the search layout can come back after recreation.
     */
    private boolean binding;
    private boolean modified = false;
    private boolean refreshLocations = false;
    private boolean searchMode = false;

    /**
     * Overridable conversion of the display (bit 2) page index before it is stored. By default it
     * uses toShort, so 40000 or -1 become 0.
     */
    protected short clampSectionIndex(int index) {
        return toShort(index);
    }

    /**
     * Overridable conversion of the stored icon size into the pager position for section bit 2. A
     * negative value such as -3 becomes page 0.
     */
    protected int shortToInt(short value) {
        return value < 0 ? 0 : value;
    }

    /**
     * applyOption sends the font (bit 64) page index through this hook. By default it behaves like
     * toShort.
     */
    protected short clampLocationIndex(int index) {
        return toShort(index);
    }

    /**
     * Overridable conversion of getStyle into the pager position for section bit 64. Negative
     * values map to page 0.
     */
    protected int shortToIntOrZero(short value) {
        return value < 0 ? 0 : value;
    }

    /**
     * Hook checked first in onCreate. Returning false shows a toast and finishes before settings,
     * views or receivers are set up.
     */
    protected boolean isWidgetSizeValid() {
        return true;
    }

    @Override
    protected final boolean isTopLevel() {
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Sends a screen view keyed by the subclass widget key on every start, not only on first
        // creation.
        AnalyticsTracker.sendScreenView(getApplicationContext(), getWidgetKey());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to both items so enterSearchMode and exitSearchMode can swap which one
        // is visible. They stay null until the menu is inflated.
        getMenuInflater().inflate(R.menu.widget_settings, menu);
        if (menu != null) {
            searchMenuItem = menu.findItem(R.id.menu_search);
            validateMenuItem = menu.findItem(R.id.menu_validate);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // After a recreation in search mode, this forces the search layout back on and posts the
        // keyboard task with its 1200 ms delay. The delay gives the restored custom view time to
        // settle before the task runs.
        if (searchMode) {
            // Always keep the search layout on screen
            enterSearchMode(true);
            setSearchMode(true, true);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // A null item maps to Integer.MIN_VALUE, which matches no case and is passed on to the
        // superclass.
        final int id = item == null ? Integer.MIN_VALUE : item.getItemId();
        boolean consumed = true;

        switch (id) {
            case R.id.menu_validate:
                // checkPlayServices can stop validation by showing an error dialog, and the screen
                // then stays open. Otherwise the activity finishes even if saving fails, and the
                // result set in onCreate (RESULT_CANCELED) stays in effect. Only a successful save
                // switches it to RESULT_OK with the widget id and pushes an immediate update of
                // that widget.
                if (settings != null && checkPlayServices()) {
                    if (saveLocationToSettings()) {
                        setResult(RESULT_OK, AppIntents.getAppWidgetIntent(settings.getAppWidgetId()));
                        AnalyticsTracker.sendBindingEvent(getApplicationContext(), getWidgetKey(), binding);
                        WidgetUpdater.sendUpdate(getApplicationContext(), getWidgetType(),
                                null, true, false, settings.getAppWidgetId());
                    }
                    finish();
                }
                break;

            case R.id.menu_search:
                runSearch();
                break;

            // Up navigation leaves search mode first. Outside search mode it asks for confirmation
            // when binding a new widget or after any page change, and finishes directly otherwise.
            case android.R.id.home:
                if (searchMode) {
                    // Exit the search mode of the widget
                    exitSearchMode(true);
                } else if (binding || modified) {
                    // Dismiss with confirmation
                    showQuitDialog();
                } else {
                    // Cancel the action without warning
                    finish();
                }
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public final void onClick(View source) {
        // Panels and section icons are matched by object identity with the cached views. The
        // search field is matched by id, and tapping it only enables search mode (keyboard task)
        // without changing the menu items.
        if (stylePanel != null && source.equals(stylePanel)) {
            selectPanel((byte) 1);
        } else if (colorsPanel != null && source.equals(colorsPanel)) {
            selectPanel((byte) 2);
        } else if (textPanel != null && source.equals(textPanel)) {
            selectPanel((byte) 3);
        } else if (locationPanel != null && source.equals(locationPanel)) {
            selectPanel((byte) 4);
        } else if (source.equals(firstSectionIcon)) {
            selectSectionOption((byte) 1);
        } else if (source.equals(secondSectionIcon)) {
            selectSectionOption((byte) 2);
        } else if (source.equals(thirdSectionIcon)) {
            selectSectionOption((byte) 3);
        } else {
            switch (source.getId()) {
                default:
                    break;

                case R.id.search_view:
                    // Display search mode
                    setSearchMode(true, false);
                    break;
            }
        }
    }

    @Override
    public final Bitmap renderPreview(final int flag, final int index) {
        final AppWidgetSettings copy;
        final Bitmap bitmap;

        if (settings != null) {
            copy = settings.copy();
            switch (flag) {
                default:
                    applyOption(copy, flag, index);
                    break;

                case 512:
                case 1024:
                case 2048:
                    applyLocation(copy, locationEntries != null ? locationEntries.get(index) : null);
                    break;
            }

            // The pager is passed as the container for the subclass's preview rendering.
            bitmap = createPreview(copy, pager);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public final void onPageScrolled(final int index, final float percentage, final int storage) {
        // Do nothing
    }

    @Override
    public final void onPageSelected(final int index) {
        // Nothing happens while the adapter is missing or empty. Otherwise the page value is
        // written into the settings, the arrows are updated with the last index (count - 1), and
        // modified is set so leaving the screen asks for confirmation.
        if (pager != null) {
            final PagerAdapter adapter = pager.getAdapter();
            final int count = adapter == null ? 0 : adapter.getCount();

            if (count > 0) {
                // Apply the value of the selected page
                applySelectedValue(index);
                updatePagerControls(index, count - 1);

                modified = true;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int index) {
        // Do nothing
    }

    @Override
    public final void onConfirmed(final int type) {
        switch (type) {
            default:
                break;

            // Type 1 comes from onSectionAutoSelected and asks the data service to add the current
            // position as a list entry. The progress dialog stays until a broadcast callback hides
            // it.
            case 1:
                // Add the current location to the list
                showProgress(R.string.prog_weaz_locs_add_current, false);
                ServiceLauncher.startUpdate(getApplicationContext(), true,
                        "aiowidgets.AioAppWidgetActivity.LOCATION");
                break;

            // Type 2 comes from onSectionLocationSelected. A new searchId is issued first so
            // onAddressFound and onLocationFailed accept only the reply to this request. Type 3 is
            // the quit dialog.
            case 2:
                // Request the current location
                ++searchId;
                showProgress(R.string.prog_weaz_locs_get_current, true);
                LocationRequests.startRequest(getApplicationContext(), true, searchId,
                        "aiowidgets.AioAppWidgetActivity.LOCATION");
                break;

            case 3:
                // Confirm cancel action
                finish();
                break;
        }
    }

    @Override
    public final void onRetry(final int action, final String where) {
        switch (action) {
            default:
                break;

            case 1:
                // Retry the current location request
                ++searchId;
                showProgress(R.string.prog_weaz_locs_get_current, true);
                LocationRequests.startRequest(getApplicationContext(), true, searchId,
                        "aiowidgets.AioAppWidgetActivity.LOCATION");
                break;

            case 2:
                if (where != null) {
                    setSearchText(where);
                    runSearch();
                }
                break;
        }
    }

    @Override
    public final void onProgressCancelled(final boolean forceCancel) {
        super.onProgressCancelled(forceCancel);

        // A forced cancel makes every reply still in flight stale, because its id no longer
        // matches searchId.
        if (forceCancel) {
            // Do not expect any more results
            ++searchId;
        }

        // Leave the search mode
        if (searchMode) {
            // Search text is kept here, so the user can resubmit it.
            exitSearchMode(false);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back leaves search mode first. Unlike Up navigation, it asks for confirmation only when
        // the screen edits an existing widget and a page was changed; while binding, it finishes
        // through the superclass.
        if (searchMode) {
            // Exit the search mode of the widget
            exitSearchMode(true);
        } else if (modified && !binding) {
            // Dismiss with confirmation
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onImeBack() {
        // Called when the keyboard is closed with back inside the search field; it leaves search
        // mode and clears the typed text.
        exitSearchMode(true);
    }

    @Override
    public final void onFocusChange(final View view, final boolean gainFocus) {
        if (gainFocus && view != null) {
            // Focus entering the search field posts the keyboard task without changing the menu
            // items.
            if (view.getId() == R.id.search_view) {
                // Set the search mode on the widget
                setSearchMode(true, false);
            }
        }
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        final boolean consummed;

        // The search action, or any key event for Enter, submits the query and consumes the event.
        // Other actions return false so the field handles them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            runSearch();
            consummed = true;
        } else {
            consummed = false;
        }

        return consummed;
    }

    @Override
    public final void onAddressSelected(Address address) {
        // The chosen address is sent to the data service to be stored as a location entry. The
        // field is cleared because the query has been used, and the progress stays until a result
        // callback hides it.
        showProgress(R.string.prog_weaz_locs_add_selected, false);
        clearSearchText();
        ServiceLauncher.startAddressUpdate(getApplicationContext(), true, address,
                "aiowidgets.AioAppWidgetActivity.LOCATION");
    }

    @Override
    public final void onAddressesEmpty() {
        // An empty result list or a cancelled selector returns to search mode. Because force is
        // false, the keyboard task is posted at once; onSearchResults has already left search
        // mode, so the call is not skipped.
        enterSearchMode(false);
    }

    @Override
    public final void onCancelled() {
        enterSearchMode(false);
    }

    @Override
    protected final void onDestroy() {
        // The release order only matters in that releaseLocationSearch runs last and resets search
        // mode and the timers. Location entries are cleared only when the activity is really
        // finishing.
        super.onDestroy();

        releasePanels();
        releaseSections();
        releasePager();
        releaseSettings();
        releaseLocationSearch();

        // When a location was added during this session and the activity is finishing, the data
        // service receives a toggle request on the WeatherActivity action.
        if (isFinishing() && refreshLocations) {
            ServiceLauncher.startToggleRequest(getApplicationContext(), false,
                    true, "aiowidgets.WeatherActivity.ACTION");
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exit before validation reports cancellation to the launcher, including the early
        // return for an invalid widget size.
        setResult(RESULT_CANCELED);

        // Restored search text is held until setupActionBarSearch has created the action bar field
        // to put it in.
        String searchText = null;

        // Protect against invalid widget size
        if (!isWidgetSizeValid()) {
            // Stops before any view, receiver or service is touched, so onDestroy finds only null
            // fields.
            Toast.makeText(getApplicationContext(), R.string.info_sum_invalid_widget_size,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Restore instance state
        if (savedInstanceState != null) {
            // These keys mirror onSaveInstanceState, and a missing key gives the same default as
            // the field initializer. loadSettingsFromIntent runs afterwards, loads settings only
            // when none were restored, and may replace locationId.
            category = savedInstanceState.getByte("AioAppWidgetActivity.CATEGORY", (byte) 0);
            sectionOption = savedInstanceState.getInt("AioAppWidgetActivity.SECTION", 0);
            styleOption = savedInstanceState.getInt("AioAppWidgetActivity.STYLE", 0);
            colorsOption = savedInstanceState.getInt("AioAppWidgetActivity.COLORS", 0);
            textOption = savedInstanceState.getInt("AioAppWidgetActivity.TEXT", 0);
            settings = (AppWidgetSettings) BundleParcelables.getParcelableFromBundle(savedInstanceState,
                    "AioAppWidgetActivity.SETTINGS", AppWidgetSettings.class);
            locationEntries = savedInstanceState.getSparseParcelableArray(
                    "AioAppWidgetActivity.LOCATION_LIST");
            locationIndex = savedInstanceState.getInt("AioAppWidgetActivity.LOCATION", -1);
            geolocationIndex = savedInstanceState.getInt("AioAppWidgetActivity.GEOLOCATION", -1);
            searchId = savedInstanceState.getLong("AioAppWidgetActivity.SEARCH_ID", 0);
            searchMode = savedInstanceState.getBoolean("AioAppWidgetActivity.SEARCH_MODE", false);
            locationId = savedInstanceState.getLong("AioAppWidgetActivity.LOCATION_ID", Long.MIN_VALUE);
            binding = savedInstanceState.getBoolean("AioAppWidgetActivity.BINDING", false);
            modified = savedInstanceState.getBoolean("AioAppWidgetActivity.MODIFIED", false);
            refreshLocations = savedInstanceState.getBoolean("AioAppWidgetActivity.REFRESH_LOCATIONS", false);
            searchText = savedInstanceState.getString("AioAppWidgetActivity.SEARCH_TEXT");
        }

        // Initialize
        loadSettingsFromIntent();
        // Order matters. Settings must exist before the panels and pager use them. initSections
        // runs refreshPager only when the pager exists, so initPager repeats that refresh once the
        // pager is ready. setupActionBarSearch registers the receiver before requesting the
        // location list, and the dialog restores reattach listeners to fragments recreated by the
        // fragment manager.
        initPanels();
        initSections();
        initPager();
        setupActionBarSearch(searchText);
        restoreConfirmDialog();
        restoreRetryDialog();
        restoreAddressDialog();
    }

    @Override
    protected final void onSaveInstanceState(Bundle savedInstanceState) {
        // Settings, the location list and the search text are written only when present. onCreate
        // then reads the matching defaults (null settings and list, no text) for missing keys.
        super.onSaveInstanceState(savedInstanceState);

        // Save instance state
        savedInstanceState.putByte("AioAppWidgetActivity.CATEGORY", category);
        savedInstanceState.putInt("AioAppWidgetActivity.SECTION", sectionOption);
        savedInstanceState.putInt("AioAppWidgetActivity.STYLE", styleOption);
        savedInstanceState.putInt("AioAppWidgetActivity.COLORS", colorsOption);
        savedInstanceState.putInt("AioAppWidgetActivity.TEXT", textOption);
        savedInstanceState.putInt("AioAppWidgetActivity.LOCATION", locationIndex);
        savedInstanceState.putInt("AioAppWidgetActivity.GEOLOCATION", geolocationIndex);
        savedInstanceState.putLong("AioAppWidgetActivity.SEARCH_ID", searchId);
        savedInstanceState.putBoolean("AioAppWidgetActivity.SEARCH_MODE", searchMode);
        savedInstanceState.putLong("AioAppWidgetActivity.LOCATION_ID", locationId);
        savedInstanceState.putBoolean("AioAppWidgetActivity.BINDING", binding);
        savedInstanceState.putBoolean("AioAppWidgetActivity.MODIFIED", modified);
        savedInstanceState.putBoolean("AioAppWidgetActivity.REFRESH_LOCATIONS", refreshLocations);

        if (settings != null) {
            savedInstanceState.putParcelable("AioAppWidgetActivity.SETTINGS", settings);
        }

        if (locationEntries != null) {
            savedInstanceState.putSparseParcelableArray("AioAppWidgetActivity.LOCATION_LIST", locationEntries);
        }

        final String searchText = getSearchText();
        if (searchText != null) {
            savedInstanceState.putString("AioAppWidgetActivity.SEARCH_TEXT", searchText);
        }
    }

    /**
     * There are two entry paths. A non-negative "ID" extra loads the stored settings of an
     * existing widget, unless settings were already restored from state. Otherwise a non-zero
     * EXTRA_APPWIDGET_ID creates empty settings for that new widget and turns on binding. Neither
     * path leaves settings null, and the screen then has nothing to edit.
     */
    private void loadSettingsFromIntent() {
        final Intent intent = getIntent();
        final Bundle bundle;

        int argument;

        // Get the ID from the Intent and try loading the settings
        if (intent != null) {
            argument = intent.getIntExtra("ID", -1);
            if (argument >= 0 && settings == null) {
                settings = AppWidgetSettings.load(getApplicationContext(), argument, true);
            }
        }

        if (settings != null) {
            // Ensure first screen is RESULT_CANCELED
            if (binding) {
                setResult(RESULT_CANCELED, AppIntents.getAppWidgetIntent(settings.getAppWidgetId()));
            }

            applySettings(settings);

            // Handle previous location ID
            String oldLocationJson = settings.getLocation();
            if (oldLocationJson != null) {
                LocationInfo location = LocationJson.fromJson(oldLocationJson);
                if (location != null) {
                    // This overrides any restored locationId. A stored location with geolocation
                    // enabled gives Long.MIN_VALUE, which selects the current-position entry; a
                    // stored location with timestamp 1234 and geolocation disabled gives
                    // locationId 1234.
                    locationId = location.isEnabled() ? Long.MIN_VALUE : location.getTimestamp();
                }
            }
        } else if (intent != null) {
            // Get the widget ID from the extras
            bundle = intent.getExtras();

            // Try getting the ID otherwise
            if (bundle != null) {
                // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so it is treated as no id.
                argument = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                if (argument != 0) {
                    // Got an ID, cancel and bind
                    setResult(RESULT_CANCELED, AppIntents.getAppWidgetIntent(argument));
                    settings = new AppWidgetSettings().setAppWidgetId(argument);
                    applySettings(settings);
                    binding = true;
                }
            }
        }
    }

    private void releaseSettings() {
        settings = null;
    }

    private void applySelectedValue(int index) {
        // In the option categories the page index goes to the setter of the active section bit. In
        // the location category the index and the entry's timestamp are recorded, and only the
        // displayed name is applied; the full location is written in saveLocationToSettings.
        if (category != 4) {
            // Apply the category option at position
            applyOption(settings, sectionOption, index);
        } else {
            // Apply the new location
            locationIndex = index;
            // A missing entry still moves locationIndex but leaves locationId and the settings
            // untouched.
            final LocationEntry entry = locationEntries == null ? null : locationEntries.get(index);
            if (entry != null) {
                // Apply the location
                locationId = entry.getTimestamp();
                applyLocation(settings, entry);
            }
        }
    }

    private boolean applyLocation(AppWidgetSettings settings, LocationEntry entry) {
        final boolean applied;

        // Only the location name changes here, which is enough for previews and titles. An entry
        // with code -1 is the current-position entry and shows the localized current-location
        // label instead of its own name.
        if (settings != null && entry != null) {
            // Handle current or selected location
            if (entry.getCode() == -1) {
                // Handle current location
                settings.setLocationName(getString(R.string.text_weaz_current_loc));
            } else {
                // Use the location label
                settings.setLocationName(entry.getName());
            }

            applied = true;
        } else {
            applied = false;
        }

        return applied;
    }

    /**
     * The widget id must be non-negative before anything is saved. For location widgets, the entry
     * at locationIndex is turned into location JSON before the save. With no matching entry, for
     * example locationIndex -1, the location already in the settings is kept. The result is the
     * return value of settings.save.
     */
    private boolean saveLocationToSettings() {
        final boolean applied;

        if (settings != null && settings.getAppWidgetId() >= 0) {
            // If widget takes locations into account, store the selected location
            if (supportsLocations()) {
                // Example: a current-position entry (code -1) is stored with geolocation enabled
                // and timestamp Long.MIN_VALUE. A saved entry with timestamp 1234 is stored
                // disabled with 1234, so loadSettingsFromIntent can find it again as locationId.
                final LocationEntry entry = locationEntries == null ? null : locationEntries.get(locationIndex);

                // Save selection
                if (entry != null) {
                    // Handle current or selected location
                    boolean geolocation = entry.getCode() == -1;
                    final long timestamp = geolocation ? Long.MIN_VALUE : entry.getTimestamp();
                    final ExtendedLocationInfo location = LocationJson.createExtended();
                    location.setProvider(entry.getCountry()).setEnabled(geolocation)
                            .setTimestamp(timestamp).setLabel(entry.getName());
                    settings.setLocation(LocationJson.toJson(location));
                }
            }

            // Save settings
            applied = settings.save(getApplicationContext(), true);
        } else {
            applied = false;
        }

        return applied;
    }

    /**
     * Maps a section bit to its setter, converting the page index to a short first. The location
     * bits and any unknown value fall to the default branch and change nothing. Example: option 16
     * with index 2 calls setColorsStyle(2).
     */
    private void applyOption(AppWidgetSettings settings, final int option, final int index) {
        if (settings != null) {
            switch (option) {
                default:
                    break;

                case 1:
                    settings.withStyle(toShort(index));
                    break;

                case 2:
                    settings.setDisplay(clampSectionIndex(index));
                    break;

                case 4:
                    settings.setShape(toShort(index));
                    break;

                case 8:
                    settings.setColors(toShort(index));
                    break;

                case 16:
                    settings.setColorsStyle(toShort(index));
                    break;

                case 32:
                    settings.setBackground(toShort(index));
                    break;

                case 64:
                    settings.setFont(clampLocationIndex(index));
                    break;

                case 128:
                    settings.withTextColor(toShort(index));
                    break;

                case 256:
                    settings.setTextEffect(toShort(index));
                    break;
            }
        }
    }

    // Values outside the short range fall back to zero
    private static short toShort(int value) {
        // Example: 5 stays 5, while -1 and 40000 both become 0.
        return value >= 0 && value <= Short.MAX_VALUE ? (short) value : (short) 0;
    }

    /**
     * Each panel is created when any of its three bits is set, and weight counts the panels
     * created. The panel bar is shown only when more than one category exists; with flags 1|8 the
     * weight is 2 and the bar shows, with flags 1|2 only one panel exists and the bar is hidden.
     */
    private void initPanels() {
        // Get the view
        View child = findViewById(R.id.widget_panels);
        LinearLayout layout = child == null || !(child instanceof LinearLayout)
                ? null : (LinearLayout) child;

        // Iterate and create panels
        if (layout != null) {
            float weight = 0.f;

            // Add the panels
            this.stylePanel = createPanel((byte) 1, R.id.widget_panel_style, 1, 2, 4);
            // The panel order here (style, colors, text, location) decides which category is
            // selected first when none was restored.
            weight += this.stylePanel != null ? 1.f : 0.f;

            this.colorsPanel = createPanel((byte) 2, R.id.widget_panel_colors, 8, 16, 32);
            weight += this.colorsPanel != null ? 1.f : 0.f;

            this.textPanel = createPanel((byte) 3, R.id.widget_panel_text, 64, 128, 256);
            weight += this.textPanel != null ? 1.f : 0.f;

            this.locationPanel = createPanel((byte) 4, R.id.widget_panel_location, 512, 1024, 2048);
            weight += this.locationPanel != null ? 1.f : 0.f;

            // Set weight sum and visibility
            layout.setWeightSum(weight);
            // A weight sum equal to the number of visible panels lets each panel take an equal
            // share of the row.
            if (weight>1.f) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The loop stops at the first option bit present in widgetFlags, fetches the panel view and
     * stops. The result is null when no bit matches or the view is not a LinearLayout, and the
     * caller then treats the panel as absent.
     */
    private LinearLayout createPanel(byte category, int layoutId, int... options) {
        LinearLayout panel = null;

        if (options != null && options.length > 0) {
            for (int option : options) {
                if ((widgetFlags & option) == option) {
                    // Get the panel
                    View view = findViewById(layoutId);
                    panel = view == null || !(view instanceof LinearLayout)
                            ? null : (LinearLayout) view;

                    // Set the category
                    if (panel != null) {
                        // The first panel created claims the selection when none was restored, and
                        // only the panel of the current category gets the checked background.
                        if (this.category == 0) {
                            this.category = category;
                        }
                        if (this.category == category) {
                            panel.setBackgroundResource(R.drawable.pg_weaz_select_background_checked);
                        }
                        panel.setOnClickListener(this);
                        panel.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        return panel;
    }

    /**
     * Drops listeners and child views so the destroyed views do not keep references to this
     * activity through click callbacks.
     */
    private void releasePanels() {
        if (stylePanel != null) {
            stylePanel.setOnClickListener(null);
            stylePanel.removeAllViews();
            stylePanel = null;
        }
        if (colorsPanel != null) {
            colorsPanel.setOnClickListener(null);
            colorsPanel.removeAllViews();
            colorsPanel = null;
        }
        if (textPanel != null) {
            textPanel.setOnClickListener(null);
            textPanel.removeAllViews();
            textPanel = null;
        }
        if (locationPanel != null) {
            locationPanel.setOnClickListener(null);
            locationPanel.removeAllViews();
            locationPanel = null;
        }
    }

    /**
     * Ignores a tap on the category already selected. Otherwise it checks only the tapped panel
     * and restores that category's remembered section. The location panel resets sectionOption to
     * 0, and a category never visited also has 0, so setupSectionIcon then picks the first
     * available section. An unknown category returns without any change.
     */
    private void selectPanel(byte category) {
        if (this.category != category) {
            // Set new category
            switch (category) {
                case 1:
                    setPanelChecked(stylePanel, true);
                    setPanelChecked(colorsPanel, false);
                    setPanelChecked(textPanel, false);
                    setPanelChecked(locationPanel, false);
                    sectionOption = styleOption;
                    break;

                case 2:
                    setPanelChecked(stylePanel, false);
                    setPanelChecked(colorsPanel, true);
                    setPanelChecked(textPanel, false);
                    setPanelChecked(locationPanel, false);
                    sectionOption = colorsOption;
                    break;

                case 3:
                    setPanelChecked(stylePanel, false);
                    setPanelChecked(colorsPanel, false);
                    setPanelChecked(textPanel, true);
                    setPanelChecked(locationPanel, false);
                    sectionOption = textOption;
                    break;

                case 4:
                    setPanelChecked(stylePanel, false);
                    setPanelChecked(colorsPanel, false);
                    setPanelChecked(textPanel, false);
                    setPanelChecked(locationPanel, true);
                    sectionOption = 0;
                    break;

                default:
                    return;
            }

            // Save new category
            this.category = category;
            // Rebuilds the section icons for the new category and then resets the pager to that
            // section's pages.
            updateSectionTitles();
        }
    }

    private static void setPanelChecked(LinearLayout panel, boolean checked) {
        if (panel != null) {
            panel.setBackgroundResource(checked ? R.drawable.pg_weaz_select_background_checked
                    : R.drawable.pg_weaz_select_background);
        }
    }

    /**
     * Looks up the icon row, the three icons and the section title, then configures them for the
     * current category. The pager refresh inside updateSectionTitles is skipped here because
     * initPager has not run yet.
     */
    private void initSections() {
        View child;

        // Get the container
        child = findViewById(R.id.widget_sections);
        sectionsLayout = child == null || !(child instanceof LinearLayout)
                ? null : (LinearLayout) child;

        // Get the first section
        child = findViewById(R.id.widget_section_first);
        firstSectionIcon = child == null || !(child instanceof ImageView)
                ? null : (ImageView) child;
        if (firstSectionIcon != null) {
            firstSectionIcon.setOnClickListener(this);
        }

        // Get the second section
        child = findViewById(R.id.widget_section_second);
        secondSectionIcon = child == null || !(child instanceof ImageView)
                ? null : (ImageView) child;
        if (secondSectionIcon != null) {
            secondSectionIcon.setOnClickListener(this);
        }

        // Get the third section
        child = findViewById(R.id.widget_section_third);
        thirdSectionIcon = child == null || !(child instanceof ImageView)
                ? null : (ImageView) child;
        if (thirdSectionIcon != null) {
            thirdSectionIcon.setOnClickListener(this);
        }

        // Get the title
        child = findViewById(R.id.widget_pager_section);
        sectionTitle = child == null || !(child instanceof AioTextView)
                ? null : (AioTextView) child;

        // Configure the sections
        updateSectionTitles();
    }

    /**
     * Sets up the three icons for the current category against its three bits. weight counts the
     * visible icons, and resourceId ends up as the title of the last visible one. With a single
     * visible section outside the location category, the icon row is hidden and that section's
     * title goes into the panel title. Example: category 2 with only bit 8 gives weight 1, hides
     * the row and writes the colors section title. An unknown category gives weight 0 and still
     * resets the pager.
     */
    private void updateSectionTitles() {
        if (this.sectionsLayout != null) {
            int titleId = 0;
            int resourceId;
            float weight;

            switch (this.category) {
                default:
                    resourceId = 0;
                    weight = 0.f;
                    break;

                case 1:
                    titleId = R.id.widget_panel_title_style;
                    weight = 0;
                    resourceId = 0;
                    if (setupSectionIcon(1, firstSectionIcon,
                            R.drawable.ic_rated)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_style;
                    }
                    if (setupSectionIcon(2, secondSectionIcon,
                            R.drawable.ic_content)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_display;
                    }
                    if (setupSectionIcon(4, thirdSectionIcon,
                            R.drawable.ic_shape)) {
                        titleId = R.id.widget_panel_title_style;
                        weight += 1.f;
                        resourceId = R.string.widget_section_shape;
                    }
                    break;

                case 2:
                    titleId = R.id.widget_panel_title_colors;
                    weight = 0;
                    resourceId = 0;
                    if (setupSectionIcon(8, firstSectionIcon,
                            R.drawable.ic_colors)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_colors;
                    }
                    if (setupSectionIcon(16, secondSectionIcon,
                            R.drawable.ic_brush)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_colors_style;
                    }
                    if (setupSectionIcon(32, thirdSectionIcon,
                            R.drawable.ic_display_translucency)) {
                        titleId = R.id.widget_panel_title_colors;
                        weight += 1.f;
                        resourceId = R.string.widget_section_background;
                    }
                    break;

                case 3:
                    titleId = R.id.widget_panel_title_text;
                    weight = 0;
                    resourceId = 0;
                    if (setupSectionIcon(64, firstSectionIcon,
                            R.drawable.ic_text)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_font;
                    }
                    if (setupSectionIcon(128, secondSectionIcon,
                            R.drawable.ic_pen)) {
                        weight += 1.f;
                        resourceId = R.string.widget_section_text_color;
                    }
                    if (setupSectionIcon(256, thirdSectionIcon,
                            R.drawable.ic_effects)) {
                        titleId = R.id.widget_panel_title_text;
                        weight += 1.f;
                        resourceId = R.string.widget_section_text_effect;
                    }
                    break;

                case 4:
                    titleId = R.id.widget_panel_title_location;
                    resourceId = 0;
                    weight = setupSectionIcon(512,
                            firstSectionIcon, R.drawable.ic_menu_search) ? 1.f : 0.f;
                    weight += setupSectionIcon(1024,
                            secondSectionIcon, R.drawable.ic_menu_location) ? 1.f : 0.f;
                    weight += setupSectionIcon(2048,
                            thirdSectionIcon, R.drawable.ic_menu_gps) ? 1.f : 0.f;
                    break;
            }

            // Prepare update
            this.sectionsLayout.setWeightSum(weight);
            // The location category keeps its icon row even with one action, because its icons
            // start actions rather than choose pages.
            if (weight == 1.f && this.category != 4) {
                // If only one item, displays the single item in the pager's title instead
                this.sectionsLayout.setVisibility(View.GONE);
                if (titleId > 0 && resourceId > 0) {
                    final View titleView = findViewById(titleId);
                    if (titleView != null && titleView instanceof AioTextView) {
                        ((AioTextView) titleView).setText(resourceId);
                    }
                }
            } else {
                // Show the icons
                this.sectionsLayout.setVisibility(View.VISIBLE);
            }

            // Reset the adapter
            if (this.pager != null) {
                refreshPager(this.pager.getAdapter());
            }
        }
    }

    /**
     * Shows the icon when its bit is in widgetFlags and reports whether it is visible. As a side
     * effect, the first visible icon claims sectionOption when it is 0, so the first, second,
     * third call order in updateSectionTitles sets the default. The active section also updates
     * the pager title.
     */
    private boolean setupSectionIcon(final int section, final ImageView icon,
                                     final int resource) {
        boolean visible = false;

        if (icon != null) {
            if ((widgetFlags & section) == section) {
                // In the location category, sectionOption reaching 512, 1024 or 2048 here only
                // selects the location title; the pager count still comes from the location list.
                if (sectionOption == 0) {
                    sectionOption = section;
                }
                if (sectionOption != section) {
                    icon.setBackgroundResource(R.drawable.bg_widget_options_item);
                } else {
                    updatePagerTitle();
                    // The location panel never shows a checked section
                    if (category == 4) {
                        icon.setBackgroundResource(R.drawable.bg_widget_options_item);
                    } else {
                        icon.setBackgroundResource(R.drawable.bg_widget_options_item_checked);
                    }
                }
                icon.setImageResource(resource);
                icon.setVisibility(View.VISIBLE);
                visible = true;
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        return visible;
    }

    /**
     * Listeners are removed before the references are dropped so the icon views no longer point
     * back to this activity.
     */
    private void releaseSections() {
        if (firstSectionIcon != null) {
            firstSectionIcon.setOnClickListener(null);
            firstSectionIcon = null;
        }
        if (secondSectionIcon != null) {
            secondSectionIcon.setOnClickListener(null);
            secondSectionIcon = null;
        }
        if (thirdSectionIcon != null) {
            thirdSectionIcon.setOnClickListener(null);
            thirdSectionIcon = null;
        }
        if (sectionsLayout != null) {
            sectionsLayout.removeAllViews();
            sectionsLayout = null;
        }
        sectionTitle = null;
    }

    /**
     * Maps the active section bit to its title string. A 0 or unknown bit leaves the current text,
     * and all three location bits share one title.
     */
    private void updatePagerTitle() {
        // Switch title text
        if (sectionTitle != null) {
            switch (sectionOption) {
                default:
                    break;

                case 512:
                case 1024:
                case 2048:
                    sectionTitle.setText(R.string.widget_section_location);
                    break;

                case 1:
                    sectionTitle.setText(R.string.widget_section_style);
                    break;

                case 2:
                    sectionTitle.setText(R.string.widget_section_display);
                    break;

                case 4:
                    sectionTitle.setText(R.string.widget_section_shape);
                    break;

                case 32:
                    sectionTitle.setText(R.string.widget_section_background);
                    break;

                case 8:
                    sectionTitle.setText(R.string.widget_section_colors);
                    break;

                case 16:
                    sectionTitle.setText(R.string.widget_section_colors_style);
                    break;

                case 128:
                    sectionTitle.setText(R.string.widget_section_text_color);
                    break;

                case 256:
                    sectionTitle.setText(R.string.widget_section_text_effect);
                    break;

                case 64:
                    sectionTitle.setText(R.string.widget_section_font);
                    break;
            }
        }
    }

    /**
     * In the location category the tapped icon sets the action bit and runs that action without
     * rebuilding the pager. In the other categories positions 1 to 3 map to the category's bits
     * and are remembered per category. The pager is rebuilt only when the section really changes.
     * Category 0 returns at once.
     */
    private void selectSectionOption(byte section) {
        int newIndex = 0;

        // Change the section option
        switch (category) {
            default:
                return;

            // Position 1 (bit 512) opens search, position 2 (bit 1024) offers a current-position
            // request, and position 3 (bit 2048) jumps to or adds the current-position entry.
            case 4:
                switch (section) {
                    default:
                        return;

                    case 1:
                        sectionOption = 512;
                        onSectionCurrentSelected();
                        return;

                    case 2:
                        sectionOption = 1024;
                        onSectionLocationSelected();
                        return;

                    case 3:
                        sectionOption = 2048;
                        onSectionAutoSelected();
                        return;
                }

            case 3:
                switch (section) {
                    default:
                        break;

                    case 1:
                        newIndex = 64;
                        break;

                    case 2:
                        newIndex = 128;
                        break;

                    case 3:
                        newIndex = 256;
                        break;
                }

                // Save selection
                textOption = newIndex;
                break;

            case 1:
                switch (section) {
                    default:
                        break;

                    case 1:
                        newIndex = 1;
                        break;

                    case 2:
                        newIndex = 2;
                        break;

                    case 3:
                        newIndex = 4;
                        break;
                }

                // Save selection
                styleOption = newIndex;
                break;

            case 2:
                switch (section) {
                    default:
                        break;

                    case 1:
                        newIndex = 8;
                        break;

                    case 2:
                        newIndex = 16;
                        break;

                    case 3:
                        newIndex = 32;
                        break;
                }

                // Save selection
                colorsOption = newIndex;
                break;
        }

        // If a new section has been selected, save and fill
        if (newIndex != 0 && newIndex != sectionOption) {
            // Example: in the colors category, tapping the second icon while sectionOption is 8
            // sets it to 16 and rebuilds the icons and pager; tapping it again changes nothing.
            sectionOption = newIndex;
            updateSectionTitles();
        }
    }

    private void initPager() {
        PreviewPagerAdapter adapter;
        View child;

        // Get the label view
        child = findViewById(R.id.widget_pager_title);
        this.pagerTitle = child == null || !(child instanceof AioTextView)
                ? null : (AioTextView) child;

        // Get the pager
        child = findViewById(R.id.widget_pager);
        this.pager = child == null || !(child instanceof ViewPager)
                ? null : (ViewPager) child;

        // Initialize the pager
        if (this.pager != null) {
            // Get the adapter
            adapter = new PreviewPagerAdapter().setBitmapProvider(this);

            // Get the pager and setup the adapter
            this.pager.setPageTransformer(true, new WeatherPagerTransformer());
            // The adapter gets this activity as its BitmapProvider, so every page it builds calls
            // renderPreview. The initial page range comes from refreshPager below.
            this.pager.setAdapter(adapter);
            this.pager.setOnPageChangeListener(this);
            // Keeping one page alive on each side limits how many preview bitmaps exist at once.
            this.pager.setOffscreenPageLimit(1);

            // Refresh the adapter
            refreshPager(adapter);
        }
    }

    /**
     * Resets the adapter to the pages of the active section and moves to the page matching the
     * current setting. The value comes from one settings getter per section bit, and for the
     * location bits the page is locationIndex. Without settings, a PreviewPagerAdapter or the
     * pager, it does nothing.
     */
    private void refreshPager(PagerAdapter adapter) {
        boolean current = false;
        int position = 0;
        int count;

        if (settings != null && adapter != null && adapter instanceof PreviewPagerAdapter) {
            if (pager != null) {
                // Get the section option current value
                switch (sectionOption) {
                    // An unmatched sectionOption such as 0 has no stored value and shows page 0.
                    default:
                        current = true;
                    break;

                    case 512:
                    case 1024:
                    case 2048:
                    position = locationIndex;
                    break;

                    case 1:
                        position = settings.getFontSize();
                        break;

                    case 2:
                        position = shortToInt(settings.getIconSize());
                        break;

                    case 4:
                        position = settings.getTextColor();
                        break;

                    case 32:
                        position = settings.getFormat();
                        break;

                    case 8:
                        position = settings.getPadding();
                        break;

                    case 16:
                        position = settings.getUpdateInterval();
                        break;

                    case 128:
                        position = settings.getUnit();
                        break;

                    case 256:
                        position = settings.getMode();
                        break;

                    case 64:
                        position = shortToIntOrZero(settings.getStyle());
                        break;
                }

                // Detach the listener while the adapter is reset
                pager.setOnPageChangeListener(null);
                // The listener is off while pages change, so setAdapter and setCurrentItem cannot
                // fire onPageSelected, which would write into the settings and set modified. The
                // page count is the number of location entries in the location category and the
                // subclass count for the section otherwise.
                count = category == 4
                        ? (locationEntries == null ? 0 : locationEntries.size())
                        : getLocationCount(sectionOption);

                // Applying the count to adapter only, without cleaning the pager
                ((PreviewPagerAdapter) adapter).cacheBitmap(pager.getCurrentItem(), position)
                        .setPageRange(sectionOption, count);

                // Reset the adapter
                pager.setAdapter(adapter);

                // Without a section value, show the first page
                if (current) {
                    // The arrows are not updated on this path; showPagerPage updates them on the
                    // other one.
                    pager.setCurrentItem(0, false);
                } else {
                    showPagerPage(position, count);
                }

                // Resume
                pager.setOnPageChangeListener(this);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves the pager to a page without animation and updates the title and arrows. An index
     * outside 0..count-1 falls back to page 0; for example index 7 with count 5, or locationIndex
     * -1, both show page 0. With count 0 the last index is -1 and the title is left unchanged.
     */
    private void showPagerPage(final int index, final int count) {
        if (pager != null) {
            // Select the page in pager
            final int realIndex = index < 0 || index >= count ? 0 : index;
            pager.setCurrentItem(realIndex, false);

            // Prepare the title
            updatePagerControls(realIndex, count - 1);
        }
    }

    /**
     * Detaches the listener, lets the adapter free its cached bitmaps and drops the pager and
     * title references.
     */
    private void releasePager() {
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            final PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter instanceof PreviewPagerAdapter) {
                ((PreviewPagerAdapter) adapter).release();
            }
            pager.removeAllViews();
            pager = null;
        }
        pagerTitle = null;
    }

    /**
     * Does nothing when there are no pages (lastIndex below 0). In option categories the title is
     * the string returned by getSectionFlagValue for the page, or empty when that is 0 or less. In
     * the location category it is the entry name with accents stripped, the current-location label
     * for code -1, or the unknown-location label for a missing entry.
     */
    private void updatePagerControls(final int index, final int lastIndex) {
        if (pagerTitle != null && lastIndex >= 0) {
            String label;

            if (category != 4) {
                // Get the category name
                int resourceId = getSectionFlagValue(this.sectionOption, index);
                if (resourceId > 0) {
                    pagerTitle.setText(resourceId);
                } else {
                    pagerTitle.setText(null);
                }
            } else {
                // Get the location label
                final LocationEntry entry = locationEntries == null
                        ? null : locationEntries.get(index);
                label = entry == null
                        ? null
                        : (entry.getCode() == -1
                        ? getString(R.string.text_weaz_current_loc) : entry.getName());
                if (label == null) {
                    pagerTitle.setText(R.string.text_weaz_unknown_loc);
                } else {
                    pagerTitle.setText(StringUtils.stripAccents(label));
                }
            }

            // Prepare the update
            if (index > 0) {
                // Previous arrow when a page exists to the left, next arrow when one exists to the
                // right, and blank placeholders otherwise. Example: index 0 with lastIndex 4 shows
                // blank and next; index 4 with lastIndex 4 shows previous and blank.
                if (lastIndex > index) {
                    // Previous and next arrows
                    pagerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_previous_small, 0,
                            R.drawable.ic_next_small, 0);
                } else {
                    // Only previous
                    pagerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_previous_small, 0,
                            R.drawable.ic_blank_small, 0);
                }
            } else {
                if (lastIndex > index) {
                    // Only next
                    pagerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_blank_small, 0,
                            R.drawable.ic_next_small, 0);
                } else {
                    // Neither
                    pagerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_blank_small, 0,
                            R.drawable.ic_blank_small, 0);
                }
            }
        }
    }

    /**
     * Runs only for location widgets. The receiver is registered before the list request so the
     * reply can be delivered.
     */
    private void setupActionBarSearch(String initialSearch) {
        if (supportsLocations()) {
            final Context context = getApplicationContext();

            // Prepare broadcasts
            if (context != null) {
                locationReceiver = new ServiceResultReceiver(this);
                LocalBroadcastManager.getInstance(context).registerReceiver(locationReceiver,
                        new IntentFilter("aiowidgets.AioAppWidgetActivity.LOCATION"));

                // Initialize list
                if (locationEntries == null) {
                    // When there is no list yet and a new widget is being bound, any running
                    // WeatherActivity instance is finished.
                    if (binding) {
                        final WeatherActivity activity = WeatherActivity.getInstance();
                        if (activity != null) {
                            // Close the running weather activity
                            activity.finish();
                        }
                    }
                    // The empty list exists before the reply so onLocationsLoaded and
                    // onLocationAdded accept results. The request carries locationId so the reply
                    // can be matched to the selected location.
                    locationEntries = new SparseArray<>();
                    ServiceLauncher.startIdRequest(context, locationId,
                            "aiowidgets.AioAppWidgetActivity.LOCATION");
                }

                final ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    // Set the custom view
                    actionBar.setCustomView(R.layout.actionbar_edittext);
                    // The action bar custom view becomes the search field, and this activity
                    // listens for its editor actions, taps, focus changes and keyboard back.
                    View view = actionBar.getCustomView();
                    if (view != null && view instanceof AioEditText) {
                        AioEditText edit = (AioEditText) view;
                        edit.setOnEditorActionListener(this);
                        edit.setOnClickListener(this);
                        edit.setOnFocusChangeListener(this);
                        edit.setListener(this);
                        if (initialSearch != null) {
                            setSearchText(initialSearch);
                        }
                    }
                }
            }
        }
    }

    private void releaseLocationSearch() {
        final Context context;

        // Release broadcasts
        if (locationReceiver != null) {
            if ((context = getApplicationContext()) != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
            }
            locationReceiver.clearReference();
            locationReceiver = null;
        }

        // Release locations
        if (locationEntries != null) {
            // Entries are emptied only when finishing. On a configuration change only the
            // reference is dropped.
            if (isFinishing()) {
                locationEntries.clear();
            }
            locationEntries = null;
        }

        // "Release" custom view
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            if (view != null && view instanceof AioEditText) {
                AioEditText edit = (AioEditText) view;
                // Listeners are detached and the text is cleared only when the field holds text.
                // The custom view is removed in both cases.
                if (edit.length() > 0) {
                    edit.setOnEditorActionListener(null);
                    edit.setOnClickListener(null);
                    edit.setOnFocusChangeListener(null);
                    edit.clearListener();
                    Editable text = edit.getText();
                    if (text != null) {
                        TextKeyListener.clear(text);
                    }
                }
                actionBar.setCustomView(null);
            }
        }

        // Reset the state
        setSearchMode(false, false);
        // setSearchMode(false, false) above posts the hide task and releaseTimers then cancels and
        // drops both tasks.
        releaseTimers();
    }

    /**
     * True when any of the three location bits (512, 1024, 2048) is set in widgetFlags.
     */
    private boolean supportsLocations() {
        return (widgetFlags & 0x200) == 512
                || (widgetFlags & 0x400) == 1024
                || (widgetFlags & 0x800) == 2048;
    }

    /**
     * Allows another location while the list holds fewer than 32 entries. A missing list also
     * fails, and both failures show the maximum-reached warning.
     */
    private boolean canAddLocation() {
        final boolean valid;

        if (locationEntries != null && locationEntries.size() < 32) {
            valid = true;
        } else {
            valid = false;
            showInfoDialog(new WarningDialog(), R.string.info_weaz_locs_tit_max_loc_reached,
                    R.string.info_weaz_locs_sum_max_loc_reached_simple);
        }

        return valid;
    }

    /**
     * Play Services is checked only for location widgets whose selection is the current-position
     * entry or nothing at all (locationIndex -1 finds no entry). A result other than
     * ConnectionResult.SUCCESS shows an ErrorCodeDialog for that code.
     */
    private boolean checkPlayServices() {
        boolean isValid = true;

        // Don't check Google Play for anything else than current position
        if (supportsLocations()) {

            // Get the current location information
            LocationEntry select = locationEntries == null
                    ? null : locationEntries.get(locationIndex);

            // Check if it's current location
            if (select == null || select.getCode() == -1) {
                final Context context = getApplicationContext();
                if (context == null) {
                    // Returns false without a dialog, so validation silently does nothing.
                    return false;
                }

                // Get Play Services status
                final int playError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

                // Handle invalid version
                if (playError != ConnectionResult.SUCCESS) {
                    isValid = false;
                    showInfoDialog(new ErrorCodeDialog().setErrorCode(playError), 0, 0);
                }
            }
        }

        return isValid;
    }

    /**
     * Each of the three location actions submits the pending query when search mode is already on.
     * Otherwise it goes through canAddLocation, which shows the limit warning when full.
     */
    private void onSectionCurrentSelected() {
        if (searchMode) {
            runSearch();
        } else if (canAddLocation()) {
            enterSearchMode(false);
        }
    }

    private void onSectionLocationSelected() {
        if (searchMode) {
            runSearch();
        } else if (canAddLocation()) {
            // Type 2 asks to request the current position through onConfirmed.
            showConfirmDialog(R.string.info_weaz_locs_sum_confirmation_current, 2);
        }
    }

    private void onSectionAutoSelected() {
        if (searchMode) {
            runSearch();
        } else if (geolocationIndex >= 0) {
            final int count = locationEntries == null ? 0 : locationEntries.size();

            // Jump to current location index
            if (pager != null && count > 0 && geolocationIndex < count) {
                pager.setCurrentItem(geolocationIndex, true);
                updatePagerControls(geolocationIndex, count - 1);
            }
        } else if (canAddLocation()) {
            // Type 1 asks to add the current position through onConfirmed.
            showConfirmDialog(R.string.info_weaz_locs_sum_confirmation_auto, 1);
        }
    }

    private void setSearchText(final String text) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            final View view = actionBar.getCustomView();
            if (view != null && view instanceof EditText) {
                EditText edit = (EditText) view;
                // The cursor is put at the end of the restored text. The text must be non-null
                // because its length is read.
                edit.setText(text, TextView.BufferType.EDITABLE);
                edit.setSelection(text.length());
            }
        }
    }

    /**
     * Returns the trimmed field text, or null when the field is empty or missing. Whitespace-only
     * input gives an empty string, not null.
     */
    private String getSearchText() {
        String text = null;

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            final View view = actionBar.getCustomView();
            if (view != null && view instanceof EditText) {
                EditText edit = (EditText) view;
                Editable editable = edit.getText();
                if (editable != null && editable.length() > 0) {
                    text = editable.toString().trim();
                }
            }
        }

        return text;
    }

    private void runSearch() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            final View view = actionBar.getCustomView();
            if (view != null && view instanceof EditText) {
                final String query = getSearchText();

                // If we have a request, run, otherwise request focus
                if (query != null) {
                    // The field loses focus and the keyboard task is replaced by the hide task
                    // before the request starts.
                    view.clearFocus();
                    setSearchMode(false, false);

                    // Each submission gets a new searchId, so results of earlier submissions are
                    // ignored by onSearchResults and onSearchFailed.
                    searchId++;
                    showProgressText(getString(R.string.prog_weaz_locs_search, query), true);
                    LocationRequests.startRequestWithString(getApplicationContext(), query,
                            true, searchId, "aiowidgets.AioAppWidgetActivity.LOCATION");
                } else {
                    // An empty field takes focus instead, which makes onFocusChange post the
                    // keyboard task.
                    view.requestFocus();
                }
            }
        }
    }

    /**
     * Swaps the validate item for the search item and shows the search field in place of the logo.
     * force repeats this even when already in search mode, which onPrepareOptionsMenu uses after
     * recreation. The custom view must exist when the action bar does, since requestFocus is
     * called on it without a check.
     */
    private void enterSearchMode(boolean force) {
        if (!searchMode || force) {
            searchMode = true;

            // Set menu
            if (this.validateMenuItem != null) {
                this.validateMenuItem.setVisible(false).setEnabled(false);
            }
            if (this.searchMenuItem != null) {
                this.searchMenuItem.setVisible(true).setEnabled(true);
            }

            // Change action bar
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.getCustomView().requestFocus();

                // Set the custom view
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);

                // Activate animation unless forcing view
                if (!force) {
                    // The keyboard task is posted at once only when not forced; the forced caller
                    // posts it with a delay.
                    setSearchMode(true, false);
                }
            }
        }
    }

    /**
     * Does nothing unless the custom view is an EditText. Outside search mode it only clears the
     * text when clearText is set. Otherwise it restores the validate item and logo, hides the
     * field, optionally clears it and posts the hide task.
     */
    private void exitSearchMode(boolean clearText) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Reset the search mode on the widget
            final View view = actionBar.getCustomView();
            EditText editText = view != null && view instanceof EditText
                    ? (EditText) view : null;
            Editable editable;

            if (editText != null) {
                // Only clear text
                if (!searchMode) {
                    editable = editText.length() > 0 ? editText.getText() : null;
                    if (clearText && editable != null) {
                        TextKeyListener.clear(editable);
                    }
                }
                // Otherwise exit search mode
                else {
                    searchMode = false;

                    // Set menu
                    if (this.searchMenuItem != null) {
                        this.searchMenuItem.setVisible(false).setEnabled(false);
                    }
                    if (this.validateMenuItem != null) {
                        this.validateMenuItem.setVisible(true).setEnabled(true);
                    }

                    editText.clearFocus();
                    editable = editText.length() > 0 ? editText.getText() : null;
                    if (clearText && editable != null) {
                        TextKeyListener.clear(editable);
                    }
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setDisplayShowCustomEnabled(false);
                    setSearchMode(false, false);
                }
            }
        }
    }

    /**
     * Empties the search field text in place without changing focus or search mode.
     */
    private void clearSearchText() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            final View view = actionBar.getCustomView();
            final Editable editable;
            EditText editText = view != null && view instanceof EditText
                    ? (EditText) view : null;
            editable = editText == null || editText.length() <= 0 ? null : editText.getText();
            if (editable != null) {
                TextKeyListener.clear(editable);
            }
        }
    }

    /**
     * Enabling cancels any pending hide task and posts the show task, either after 1200 ms or
     * immediately. Disabling cancels the show task and posts the hide task. Removing a task before
     * posting it again keeps it from being queued twice.
     */
    private void setSearchMode(boolean enabled, boolean delayed) {
        if (enabled) {
            if (idleRunnable != null) {
                removeCallbacks(idleRunnable);
            }
            if (progressRunnable == null) {
                progressRunnable = new ShowKeyboardTask(this);
            } else {
                removeCallbacks(progressRunnable);
            }
            if (delayed) {
                postDelayed(progressRunnable, 1200L);
            } else {
                post(progressRunnable);
            }
        } else {
            if (progressRunnable != null) {
                removeCallbacks(progressRunnable);
            }
            if (idleRunnable == null) {
                idleRunnable = new HideKeyboardTask(this);
            } else {
                removeCallbacks(idleRunnable);
            }
            post(idleRunnable);
        }
    }

    /**
     * Cancels pending tasks and lets each drop its reference to this activity before the tasks
     * themselves are discarded.
     */
    private void releaseTimers() {
        if (progressRunnable != null) {
            removeCallbacks(progressRunnable);
            progressRunnable.clearReference();
            progressRunnable = null;
        }
        if (idleRunnable != null) {
            removeCallbacks(idleRunnable);
            idleRunnable.clearReference();
            idleRunnable = null;
        }
    }

    /**
     * Replaces the whole list with the service result, keyed 0..n-1 in list order. Code -1 marks
     * the current-position entry; it sets geolocationIndex and is selected when locationId is
     * Long.MIN_VALUE. Otherwise the entry whose timestamp equals locationId is selected. Example:
     * with locationId MIN_VALUE and the list [saved, current, saved], both indices become 1. Items
     * are cast to LocationEntry.
     */
    void onLocationsLoaded(ArrayList locations) {
        if (locations != null && locationEntries != null) {
            // Clear current locations
            locationEntries.clear();
            geolocationIndex = -1;

            // Add locations to the list
            boolean applied = false;
            LocationEntry entry;
            final int count = locations.size();

            if (count > 0) {
                int index;

                // Add list to entries
                for (index = 0; index < count; ++index) {
                    entry = (LocationEntry) locations.get(index);
                    if (entry.getCode() == -1) {
                        geolocationIndex = index;
                        // If no location selected, try choosing the current position
                        if (locationId == Long.MIN_VALUE) {
                            locationIndex = index;
                            if (applyLocation(settings, entry)) {
                                applied = true;
                            }
                        }
                    } else if (entry.getTimestamp() == locationId) {
                        locationIndex = index;
                        if (applyLocation(settings, entry)) {
                            applied = true;
                        }
                    }
                    locationEntries.put(index, entry);
                }
            }

            // Invalidate the pager
            if (pager != null) {
                final PagerAdapter adapter = pager.getAdapter();
                if (adapter != null) {
                    // When a selection changed the name in the settings, the adapter is rebound so
                    // visible previews are rebuilt. refreshPager then resizes the pages and moves
                    // to the selection.
                    if (applied) {
                        pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    refreshPager(adapter);
                }
            }
        }

        // The progress dialog is hidden even when the list or result was null.
        hideProgress();
    }

    /**
     * Hides the progress dialog and shows the message as a long toast, or a generic loading error
     * when the message is null.
     */
    void showLoadingError(String message) {
        hideProgress();

        final Context context = getApplicationContext();
        if (context != null) {
            Toast.makeText(context, message == null
                            ? getString(R.string.info_sum_loading_error) : message,
                    Toast.LENGTH_LONG).show();
        }
    }

    void onLocationAdded(LocationEntry entry) {
        if (entry != null && locationEntries != null) {
            // The new entry takes the next free key, so keys stay contiguous. Example: with 3
            // entries it becomes key 3 and page 3.
            final int index = locationEntries.size();
            locationEntries.put(index, entry);

            // Invalidate the pager
            if (pager != null && category == 4) {
                // Avoid re-binding everything to the adapter
                pager.setOnPageChangeListener(null);
                // The pager switches to the new entry only while the location panel is shown. The
                // listener is off so the jump does not re-apply it through onPageSelected; the
                // selection is applied directly instead.
                final PagerAdapter adapter = pager.getAdapter();
                if (adapter != null && adapter instanceof PreviewPagerAdapter) {
                    ((PreviewPagerAdapter) adapter).setPageRange(sectionOption, index + 1);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(index, true);
                    updatePagerControls(index, index);
                    pager.setOnPageChangeListener(this);
                    locationIndex = index;
                    applyLocation(settings, entry);
                    adapter.notifyDataSetChanged();
                }
            }

            // Save the location ID
            if (entry.getCode() != -1) {
                // A saved entry becomes the selected location id. A current-position entry resets
                // locationId to Long.MIN_VALUE and records its index.
                locationId = entry.getTimestamp();
            } else {
                // Current location, shift with the right index
                geolocationIndex = index;
                locationId = Long.MIN_VALUE;
            }
            refreshLocations = true;
        }

        hideProgress();
    }

    /**
     * Hides the progress dialog and shows the message in a warning dialog, or a generic error when
     * the message is null or blank.
     */
    void showSearchError(String message) {
        hideProgress();

        if (message==null || message.trim().isEmpty()) {
            showInfoDialog(new WarningDialog(), R.string.info_tit_error, R.string.info_sum_unknown_error);
        } else {
            showInfoMessage(new WarningDialog(), R.string.info_tit_error, message);
        }
    }

    /**
     * Results of an older search are ignored and the progress dialog stays. Search mode ends with
     * the text kept, then the selector dialog shows the results.
     */
    void onSearchResults(final ArrayList locations, final long id) {
        if (id == searchId) {
            hideProgress();
            exitSearchMode(false);
            showAddressSelector(locations);
        }
    }

    void onSearchFailed(final byte reason, final String message, final long id) {
        if (id == searchId) {
            // The query is read before exitSearchMode(true) clears it, so the retry dialog can put
            // it back through onRetry action 2.
            final String text = getSearchText();
            exitSearchMode(true);
            hideProgress();

            // Reasons 6 and 7 mean no matching location, 3 means no connection, and 9 and 11 offer
            // a retry of the same query. Any other reason shows the message or a generic retry
            // text.
            switch (reason) {
                default:
                    if (message==null || message.trim().isEmpty()) {
                        showInfoDialog(new WarningDialog(), R.string.info_tit_error,
                                R.string.info_sum_unknown_error_retry);
                    } else {
                        showInfoMessage(new WarningDialog(), R.string.info_tit_error,
                                message);
                    }
                    break;

                case 6:
                case 7:
                    showInfoDialog(new WarningDialog(), R.string.info_weaz_locs_tit_no_loc,
                            R.string.info_weaz_locs_sum_no_loc);
                    break;

                case 3:
                    showInfoDialog(new RotatingWarningDialog(), R.string.info_tit_no_internet,
                            R.string.info_sum_no_internet);
                    break;

                case 9:
                    showRetryDialog(R.string.info_tit_timeout, R.string.info_sum_timeout_retry,
                            2, text);
                    break;

                case 11:
                    showRetryDialog(R.string.info_tit_network_error, R.string.info_sum_network_error,
                            2, text);
                    break;
            }
        }
    }

    /**
     * Reply to a current-position request from onConfirmed type 2 or onRetry action 1. A null
     * address ends the progress with a warning. Otherwise the address is handed to the data
     * service and the progress stays until the added entry arrives.
     */
    void onAddressFound(Address address, final long id) {
        if (id == searchId) {
            if (address == null) {
                hideProgress();
                showInfoDialog(new WarningDialog(), R.string.info_weaz_locs_tit_no_current_loc,
                        R.string.info_weaz_locs_sum_no_current_loc);
            } else {
                ServiceLauncher.startAddressUpdate(getApplicationContext(),
                        false, address, "aiowidgets.AioAppWidgetActivity.LOCATION");
            }
        }
    }

    void onLocationFailed(final byte reason, final String message, final long id,
                                  final int error) {
        if (id == searchId) {
            hideProgress();

            // Retry options use action 1, which repeats the current-position request and needs no
            // query. Reasons 15 and 17 pass the numeric error to an ErrorCodeDialog, and reason 4
            // opens the location-provider dialog.
            switch (reason) {
                default:
                    if (message == null || message.trim().isEmpty()) {
                        showInfoDialog(new WarningDialog(), R.string.info_tit_error,
                                R.string.info_weaz_locs_sum_error);
                    } else {
                        showInfoMessage(new WarningDialog(), R.string.info_tit_error, message);
                    }
                    break;

                case 3:
                    showInfoDialog(new RotatingWarningDialog(), R.string.info_tit_no_internet,
                            R.string.info_sum_no_internet);
                    break;

                case 4:
                    showInfoDialog(new LocationProviderDialog(), R.string.info_weaz_locs_tit_no_loc_provider,
                            R.string.info_weaz_locs_sum_no_loc_provider);
                    break;

                case 5:
                case 6:
                case 7:
                    showInfoDialog(new WarningDialog(), R.string.info_weaz_locs_tit_no_current_loc,
                            R.string.info_weaz_locs_sum_no_current_loc);
                    break;

                case 9:
                    showRetryDialog(R.string.info_tit_timeout, R.string.info_sum_timeout_retry,
                            1, null);
                    break;

                case 10:
                    showRetryDialog(R.string.info_tit_timeout, R.string.info_weaz_locs_sum_loc_timeout_retry,
                            1, null);
                    break;

                case 11:
                    showRetryDialog(R.string.info_tit_network_error, R.string.info_sum_network_error,
                            1, null);
                    break;

                case 15:
                case 17:
                    ErrorCodeDialog codeDialog = new ErrorCodeDialog().setErrorCode(error);
                    showInfoDialog(codeDialog, 0, 0);
                    break;

                case 16:
                    showRetryDialog(R.string.info_tit_google_play, R.string.info_tit_google_play_disconnect,
                            1, null);
                    break;
            }
        }
    }

    /**
     * A confirm dialog recreated by the fragment manager gets this instance as its listener again,
     * so its choice reaches onConfirmed.
     */
    private void restoreConfirmDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag("AioAppWidgetActivity.CONFIRM_DIALOG");
        if (fragment != null && fragment instanceof ConfirmDialog) {
            ((ConfirmDialog) fragment).setListener(this);
        }
    }

    /**
     * Type 3 makes onConfirmed finish the activity. It shares the confirm dialog tag so
     * restoreConfirmDialog reattaches it as well. Nothing is shown while finishing, as the
     * fragment transaction would no longer be useful.
     */
    private void showQuitDialog() {
        if (!isFinishing()) {
            // Show the dialog
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleRes(R.string.activity_widgets_settings)
                    .setMessageRes(R.string.info_weaz_locs_sum_confirmation_quit)
                    .setIconRes(R.drawable.ic_warning_rotation)
                    .setType(3).setListener(this);
            dialog.show(getFragmentManager(), "AioAppWidgetActivity.CONFIRM_DIALOG");
        }
    }

    /**
     * type is passed back to onConfirmed, where 1 adds the current position as a location and 2
     * requests it.
     */
    private void showConfirmDialog(int resource, int type) {
        if (!isFinishing()) {
            // Show the dialog
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleRes(R.string.info_weaz_locs_tit_confirmation)
                    .setMessageRes(resource)
                    .setIconRes(R.drawable.ic_menu_location_add)
                    .setType(type).setListener(this);
            dialog.show(getFragmentManager(), "AioAppWidgetActivity.CONFIRM_DIALOG");
        }
    }

    private void restoreRetryDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag("AioAppWidgetActivity.RETRY_DIALOG");
        if (fragment != null && fragment instanceof RetryDialog) {
            ((RetryDialog) fragment).setListener(this);
        }
    }

    /**
     * action and the optional query are passed back to onRetry. The tag lets restoreRetryDialog
     * reattach the listener after recreation.
     */
    private void showRetryDialog(int title, int message, int action, String where) {
        if (!isFinishing()) {
            // Show the dialog
            RetryDialog dialog = new RetryDialog();
            dialog.setTitleRes(title).setMessageRes(message).setIconRes(R.drawable.ic_warning_rotation)
                    .setType(action).setQuery(where).setListener(this);
            dialog.show(getFragmentManager(), "AioAppWidgetActivity.RETRY_DIALOG");
        }
    }

    private void restoreAddressDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag("AioAppWidgetActivity.ADDRESS_SELECTOR");
        if (fragment != null && fragment instanceof AddressSelectorDialog) {
            ((AddressSelectorDialog) fragment).setListener(this);
        }
    }

    /**
     * The summary is formatted with the result count, 0 for a null list, and the no-result message
     * is shown when the list is empty.
     */
    private void showAddressSelector(ArrayList locations) {
        if (!isFinishing()) {
            // Show the dialog
            AddressSelectorDialog dialog = new AddressSelectorDialog();
            dialog.setTitleRes(R.string.info_weaz_locs_tit_search)
                    .setSummary(String.format(getString(R.string.info_sum_search_results),
                            locations == null ? 0 : locations.size()))
                    .setIconRes(R.drawable.ic_location_search)
                    .setMessageRes(R.string.info_sum_no_result)
                    .setAddresses(locations).setListener(this);
            dialog.show(getFragmentManager(), "AioAppWidgetActivity.ADDRESS_SELECTOR");
        }
    }

    /**
     * Returns the string resource naming page index of a section bit, used for the pager title; a
     * value of 0 or less clears the title.
     */
    protected abstract int getSectionFlagValue(final int option, final int index);

    /**
     * Returns the page count for a non-location section bit, used as the pager range in
     * refreshPager.
     */
    protected abstract int getLocationCount(final int option);

    /**
     * Called whenever settings are loaded or created, before the views are built.
     */
    protected abstract void applySettings(AppWidgetSettings settings);

    /**
     * Renders a preview of the given settings, using the pager as the container.
     */
    protected abstract Bitmap createPreview(WidgetPrefs settings, ViewGroup container);

    /**
     * Widget type passed to WidgetUpdater when validation succeeds.
     */
    protected abstract byte getWidgetType();

    /**
     * Key used for the analytics screen view and binding event.
     */
    protected abstract String getWidgetKey();

    /**
     * The layout is fixed for every subclass. flags is the option bitmask that decides which
     * panels, sections and location features appear.
     */
    public WidgetSettingsActivity(final int flags) {
        super(R.layout.activity_appwidgets_settings);
        this.widgetFlags = flags;
    }
}
