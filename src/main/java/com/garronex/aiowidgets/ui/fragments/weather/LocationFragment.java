/*
 * Manages the list of weather locations. It loads the saved entries, adds new ones by text search,
 * by a picked address or from the device's current location, and edits the list in an action mode:
 * reorder, rename, change icon, delete. Requests go out through ServiceLauncher and
 * LocationRequests, all tagged with "aiowidgets.LocationsFragment.ACTION". A ResultReceiver built
 * with this fragment listens for that action on LocalBroadcastManager, and the package-private
 * on... methods take the results. Replies to location and search requests carry a response id and
 * are dropped unless it equals locationSearchId. The actionsEnabled flag gates menu handling while
 * a request is pending, and the delayed tasks posted to the activity are all cancelled in
 * onDestroyView.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.location.LocationRequests;
import com.garronex.aiowidgets.ui.activities.core.AioActivity;
import com.garronex.aiowidgets.ui.activities.main.WeatherActivity;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.ui.adapters.IconEntry;
import com.garronex.aiowidgets.ui.adapters.LocationAdapter;
import com.garronex.aiowidgets.ui.dialogs.common.AddressListener;
import com.garronex.aiowidgets.ui.dialogs.common.AddressSelectorDialog;
import com.garronex.aiowidgets.ui.dialogs.common.AddressSelectorListener;
import com.garronex.aiowidgets.ui.dialogs.common.ErrorCodeDialog;
import com.garronex.aiowidgets.ui.dialogs.common.IconSelectorDialog;
import com.garronex.aiowidgets.ui.dialogs.common.LocationProviderDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RenameDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RetryDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RetryListener;
import com.garronex.aiowidgets.ui.dialogs.common.RotatingWarningDialog;
import com.garronex.aiowidgets.ui.dialogs.common.SearchListener;
import com.garronex.aiowidgets.ui.dialogs.common.WarningDialog;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;
import com.garronex.aiowidgets.ui.views.AioEditText;
import com.garronex.aiowidgets.ui.views.ImeBackListener;

import java.util.ArrayList;

/**
 * The fragment itself is the listener for its action mode, for list clicks, for the search field
 * in the action bar and for the dialogs it opens. Those dialogs are rebound to the current
 * instance in onCreateView, so results from dialogs that outlive a view rebuild still arrive here.
 */
public final class LocationFragment extends AioFragment implements ActionMode.Callback,
		View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener,
		AddressSelectorListener, SearchListener, AddressListener, RetryListener,
		ImeBackListener {

	/**
	 * Registered in onActivityCreated, then unregistered, released and nulled in onDestroyView.
	 */
	private ResultReceiver locationReceiver;
	private LinearLayout infoLayout;
	private ListView locationList;
	/**
	 * Loaded once in onCreateView and kept across view rebuilds. addToSearchAnimation plays on the
	 * search item when search mode is entered, and searchToAddAnimation plays on the location item
	 * when it is left.
	 */
	private AnimationDrawable searchToAddAnimation, addToSearchAnimation;
	/**
	 * Set in onCreateOptionsMenu and nulled in onDestroyView. They are null until the menu exists,
	 * which is why every use checks them or goes through setItemEnabled.
	 */
	private MenuItem locationItem, searchItem, gpsItem;
	/**
	 * Only valid while the action mode is open: set in onCreateActionMode and nulled by
	 * clearActionItems when it finishes or the view is destroyed.
	 */
	private MenuItem detailsItem, renameItem, iconItem, deleteItem, upItem, downItem;
	/**
	 * Each of these four tasks is created lazily, removed before it is reposted so one instance is
	 * queued at most once, and released in cancelAllTasks.
	 */
	private ShowKeyboardTask showListTask;
	private HideKeyboardTask hideListTask;
	private RefreshTask searchModeTask;
	private ShowLoadingTask loadTask;
	/**
	 * firstLoaded becomes true once a load result or load error arrives. loadStarted keeps
	 * onPrepareOptionsMenu from scheduling the load more than once. On restore, loadStarted is set
	 * equal to firstLoaded, so a load that had not finished is scheduled again.
	 */
	volatile boolean firstLoaded = false, loadStarted = false;
	/**
	 * Incremented before each current-location or text-search request and when a progress dialog
	 * is cancelled. Replies whose responseId differs are ignored, so only the newest request can
	 * update the screen.
	 */
	private long locationSearchId = 0L;
	/**
	 * geolocationMode is true when the list holds the current-location entry, and it disables the
	 * gps item. actionsEnabled is false while a request is pending. searchMode tracks whether the
	 * action bar shows the search field.
	 */
	private boolean geolocationMode = false, actionsEnabled = false, searchMode = false;

	public LocationFragment() {
		super(false, true);
	}

	/**
	 * Menu items may not be created yet, so a null item is silently skipped.
	 */
	private static void setItemEnabled(MenuItem item, boolean enabled) {
		if (item != null)
			item.setEnabled(enabled);
	}

	@Override
	protected final String getFragmentName() {
		return "Location Settings";
	}

	/**
	 * Resolves the summary text first. If resources are missing or the string is empty, neither
	 * title nor summary is shown and the list stays as it was.
	 */
	private void showInfoResource(int titleId, int summaryId) {
		String summary = null;
		Resources resources = getResources();
		if (resources != null)
			summary = resources.getString(summaryId);
		if (!TextUtils.isEmpty(summary))
			showInfo(titleId, summary);
	}

	/**
	 * Returns without effect when the view or the title view is missing. The summary view is only
	 * overwritten for non-empty text, so an empty text leaves the previous summary in place.
	 */
	private void showInfo(int id, String text) {
		View root = getView();
		TextView textView;
		Activity activity;
		if (root == null || (textView = (TextView) root.findViewById(R.id.info_title)) == null)
			return;
		textView.setText(id);
		if ((activity = getActivity()) != null) {
			TypedValue value = new TypedValue();
			textView.setTextAppearance(activity, value.resourceId);
		}
		if (!TextUtils.isEmpty(text) && (textView = (TextView) root.findViewById(R.id.info_summary)) != null)
			textView.setText(text);
		// The info panel replaces the list whenever a message is shown.
		setListVisible(false);
	}

	/**
	 * Sets only the busy state: false blocks onOptionsItemSelected and onActionItemClicked and
	 * disables list taps, and true restores them. Progress dialogs themselves are shown and hidden
	 * separately through showProgressDialogById and hideProgressDialog.
	 */
	private void closeProgressDialog(boolean active) {
		actionsEnabled = active;
		if (locationList != null)
			locationList.setEnabled(active);
	}

	/**
	 * The list and the info panel are kept mutually exclusive: showing one hides the other.
	 */
	private void setListVisible(boolean visible) {
		if (visible) {
			if (infoLayout != null)
				infoLayout.setVisibility(View.GONE);
			if (locationList != null)
				locationList.setVisibility(View.VISIBLE);
		} else {
			if (locationList != null)
				locationList.setVisibility(View.GONE);
			if (infoLayout != null)
				infoLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * available means the list has no current-location entry, so geolocationMode is its negation.
	 * The gps menu item follows the same value.
	 */
	private void setGpsAvailable(boolean available) {
		geolocationMode = !available;
		setItemEnabled(gpsItem, available);
	}

	/**
	 * When there is no entry at the checked position, or the adapter is empty, every edit action
	 * is disabled. Otherwise move up is allowed above row 0 and move down above the last row. With
	 * 3 entries, position 0 enables only down, position 2 only up, and position 1 both.
	 */
	private void updateActionItems(LocationAdapter adapter, int checkedPosition) {
		AdapterEntry entry;
		if (adapter == null)
			return;
		if ((entry = adapter.getEntry(checkedPosition)) == null || adapter.getCount() <= 0) {
			setItemEnabled(upItem, false);
			setItemEnabled(downItem, false);
			setItemEnabled(iconItem, false);
			setItemEnabled(detailsItem, false);
			setItemEnabled(deleteItem, false);
			setItemEnabled(renameItem, false);
			return;
		}
		// -1 marks the current-location entry
		boolean gpsEntry = entry.getFlags() == -1;
		// The current-location entry can still be moved and deleted, but its icon, details and
		// name cannot be edited.
		setItemEnabled(iconItem, !gpsEntry);
		setItemEnabled(detailsItem, !gpsEntry);
		setItemEnabled(renameItem, !gpsEntry);
		setItemEnabled(upItem, checkedPosition > 0);
		setItemEnabled(downItem, checkedPosition < adapter.getCount() - 1);
		setItemEnabled(deleteItem, true);
	}

	/**
	 * Returns null after onDestroyView has cleared locationList. The cast relies on onCreateView
	 * and onLocationsLoaded only ever installing a LocationAdapter.
	 */
	private LocationAdapter getAdapter() {
		return locationList == null ? null : (LocationAdapter) locationList.getAdapter();
	}

	/**
	 * Reuses one ShowKeyboardTask and posts it after 1200 ms. The pending hide task is passed to
	 * removeFromActivity first, so show and hide are not both left queued.
	 */
	private void scheduleUpdate() {
		if (hideListTask != null)
			removeFromActivity(hideListTask);
		if (showListTask == null)
			showListTask = new ShowKeyboardTask(this);
		else
			removeFromActivity(showListTask);
		// Called from onPrepareOptionsMenu when search mode is restored, so the field is switched
		// in after the rebuilt menu has settled.
		postToActivityDelayed(showListTask, 1200L);
	}

	/**
	 * The show and hide tasks are each created once and reused. Before one is posted, the other is
	 * passed to removeFromActivity. Callers ask for the 120 ms delay only when the menu icon is being
	 * animated.
	 */
	void scheduleViewSwitch(boolean toSearch, boolean delay) {
		if (toSearch) {
			if (hideListTask != null)
				removeFromActivity(hideListTask);
			if (showListTask == null)
				showListTask = new ShowKeyboardTask(this);
			else
				removeFromActivity(showListTask);
			if (delay)
				postToActivityDelayed(showListTask, 120L);
			else
				postToActivity(showListTask);
		} else {
			if (showListTask != null)
				removeFromActivity(showListTask);
			if (hideListTask == null)
				hideListTask = new HideKeyboardTask(this);
			else
				removeFromActivity(hideListTask);
			if (delay)
				postToActivityDelayed(hideListTask, 120L);
			else
				postToActivity(hideListTask);
		}
	}

	/**
	 * The action bar's custom view is the search field installed in onCreateView. Without an
	 * action bar, or with blank text, the result is null.
	 */
	private String getSearchText() {
		ActionBar actionBar = getActionBarOrNull();
		return actionBar == null ? null : getTrimmedText((EditText) actionBar.getCustomView());
	}

	/**
	 * Returns the text with surrounding whitespace removed, or null when nothing is left. For
	 * example, "  Oslo " gives "Oslo", and "   " gives null.
	 */
	private String getTrimmedText(EditText editText) {
		String rawText;
		if (editText == null || editText.length() <= 0)
			return null;
		Editable text = editText.getText();
		rawText = text != null ? text.toString() : null;
		String trimmedText;
		if (rawText != null && !(trimmedText = rawText.trim()).isEmpty())
			return trimmedText;
		else
			return null;
	}

	/**
	 * A null text or a missing action bar leaves the field unchanged.
	 */
	private void setSearchText(String text) {
		ActionBar actionBar;
		if (text == null || (actionBar = getActionBarOrNull()) == null)
			return;
		setEditText(text, (EditText) actionBar.getCustomView());
	}

	private void setEditText(String text, EditText editText) {
		if (text == null || editText == null)
			return;
		editText.setText(text, TextView.BufferType.EDITABLE);
		// Places the caret after the last character so typing continues at the end.
		editText.setSelection(text.length());
	}

	@Override
	public final void onDestroyView() {
		Activity activity;
		Context appContext;
		ActionBar actionBar;
		Editable editable;
		boolean wasModified = false;
		// The superclass runs first. Everything below only detaches and clears what this fragment
		// set up, in the order receiver, list, action bar, tasks, menu references.
		super.onDestroyView();
		activity = getActivity();
		appContext = activity == null ? null : activity.getApplicationContext();
		// The receiver is released and dropped even when no application context is left to
		// unregister it with.
		if (locationReceiver != null) {
			if (appContext != null)
				LocalBroadcastManager.getInstance(appContext).unregisterReceiver(locationReceiver);
			locationReceiver.release();
			locationReceiver = null;
		}
		if (locationList != null) {
			locationList.setOnItemClickListener(null);
			locationList.setOnItemLongClickListener(null);
			LocationAdapter adapter = getAdapter();
			if (adapter != null) {
				// The modified flag is read before the adapter can be released, because it decides
				// the refresh request at the end.
				wasModified = adapter.wasModified();
				// The adapter is released only when the fragment is being removed. In other
				// teardowns, its state was already written by onSaveInstanceState.
				if (isRemoving())
					adapter.release();
			}
			locationList = null;
		}
		actionBar = getActionBarOrNull();
		if (actionBar != null) {
			AioEditText editText = (AioEditText) actionBar.getCustomView();
			if (editText != null && editText.length() > 0) {
				editText.setOnEditorActionListener(null);
				editText.setOnClickListener(null);
				editText.setOnFocusChangeListener(null);
				editText.clearListener();
				editable = editText.getText();
				if (editable != null)
					TextKeyListener.clear(editable);
			}
			// The action bar belongs to the activity, so the search field is removed from it here
			// rather than left behind for other screens.
			actionBar.setCustomView(null);
		}
		scheduleViewSwitch(false, false);
		cancelAllTasks();
		clearActionItems();
		infoLayout = null;
		gpsItem = null;
		searchItem = null;
		locationItem = null;
		// When leaving this screen after the list changed, a WeatherActivity that reports
		// canRefresh gets a toggle request on its own action string.
		if (isRemoving() && wasModified && appContext != null && activity instanceof WeatherActivity
				&& ((WeatherActivity) activity).canRefresh())
			ServiceLauncher.startToggleRequest(appContext, false, true, "aiowidgets.WeatherActivity.ACTION");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Activity activity = getActivity();
		ActionBar actionBar;
		View result;
		AioEditText editText = null;
		Resources resources = activity == null ? null : activity.getResources();
		if (resources != null) {
			// Loaded only when still null, so a view rebuild reuses the same animation objects.
			if (addToSearchAnimation == null)
				addToSearchAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.ic_menu_location_add_to_search);
			if (searchToAddAnimation == null)
				searchToAddAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.ic_menu_search_to_location_add);
		}
		actionBar = activity == null ? null : activity.getActionBar();
		if (actionBar != null) {
			// Installs the search field as the action bar's custom view and makes this fragment
			// its editor, click, focus and IME-back listener.
			actionBar.setCustomView(R.layout.actionbar_edittext);
			editText = (AioEditText) actionBar.getCustomView();
			if (editText != null) {
				editText.setOnEditorActionListener(this);
				editText.setOnClickListener(this);
				editText.setOnFocusChangeListener(this);
				editText.setListener(this);
				// Restores the query saved under SEARCH_TEXT by onSaveInstanceState.
				if (savedInstanceState != null) {
					String searchText = savedInstanceState.getString("LocationFragment.SEARCH_TEXT");
					if (!TextUtils.isEmpty(searchText))
						setEditText(searchText, editText);
				}
			}
		}
		// Called with update true, each of these only rebinds the listener of a dialog the
		// FragmentManager restored, so the zero and null arguments are not used.
		showRenameDialog(true);
		showIconDialog(true);
		showAddressPicker(true, null);
		showRetryDialog(true, 0, 0, 0, null);
		if ((result = inflater.inflate(R.layout.fragment_weather_location, container, false)) != null) {
			infoLayout = (LinearLayout) result.findViewById(R.id.info_layout);
			locationList = (ListView) result.findViewById(R.id.location_list);
			if (locationList != null) {
				locationList.setOnItemClickListener(this);
				locationList.setOnItemLongClickListener(this);
				if (activity != null)
					locationList.setAdapter(new LocationAdapter(activity));
			}
		}
		return result;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		Context appContext;
		LocationAdapter adapter;
		super.onActivityCreated(savedInstanceState);
		// Restores the flags, the search id and the checked row that onSaveInstanceState wrote.
		// Missing keys fall back to false, 0 and INVALID_POSITION.
		if (savedInstanceState != null) {
			firstLoaded = savedInstanceState.getBoolean("LocationFragment.FIRST_LOADED", false);
			loadStarted = firstLoaded;
			geolocationMode = savedInstanceState.getBoolean("LocationFragment.GEOLOCATION", false);
			searchMode = savedInstanceState.getBoolean("LocationFragment.SEARCH_MODE", false);
			locationSearchId = savedInstanceState.getLong("LocationFragment.LOCATION_SEARCH_ID", 0L);
			if (locationList != null) {
				locationList.setItemChecked(savedInstanceState
						.getInt("LocationFragment.CHECKED_POSITION", ListView.INVALID_POSITION), true);
				if ((adapter = getAdapter()) != null) {
					// The adapter rebuilds its entries from the bundle, so the screen shows the
					// list or the empty message without asking the service again.
					adapter.restoreState(savedInstanceState);
					if (adapter.isEmpty())
						showInfoResource(R.string.info_weaz_tit_empty_loc, R.string.info_weaz_locs_sum_empty_loc);
					else
						setListVisible(true);
					// A restored screen is interactive at once, since no request is pending for
					// it.
					closeProgressDialog(true);
					if (isActionModeActive())
						updateActionItems(adapter, locationList.getCheckedItemPosition());
				}
			}
		}
		// The receiver is registered on every creation, restored or not, so results for the action
		// string always reach this instance.
		appContext = getActivity().getApplicationContext();
		locationReceiver = new ResultReceiver(this);
		LocalBroadcastManager.getInstance(appContext).registerReceiver(locationReceiver,
				new IntentFilter("aiowidgets.LocationsFragment.ACTION"));
		// A restored instance stops here. Only a fresh one disables actions and asks the service
		// for the stored list.
		if (savedInstanceState != null)
			return;
		closeProgressDialog(false);
		// actionsEnabled stays false until onLocationsLoaded or onLoadError sets it back.
		ServiceLauncher.startToggleRequest(appContext, false, false, "aiowidgets.LocationsFragment.ACTION");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		String searchText;
		LocationAdapter adapter;
		super.onSaveInstanceState(outState);
		outState.putBoolean("LocationFragment.FIRST_LOADED", firstLoaded);
		outState.putBoolean("LocationFragment.GEOLOCATION", geolocationMode);
		outState.putBoolean("LocationFragment.SEARCH_MODE", searchMode);
		outState.putLong("LocationFragment.LOCATION_SEARCH_ID", locationSearchId);
		if (!TextUtils.isEmpty(searchText = getSearchText()))
			outState.putString("LocationFragment.SEARCH_TEXT", searchText);
		if (locationList != null) {
			outState.putInt("LocationFragment.CHECKED_POSITION", locationList.getCheckedItemPosition());
			if ((adapter = getAdapter()) != null)
				adapter.saveState(outState);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.location_menu, menu);
		// The gps item starts disabled when the list already holds a current-location entry.
		gpsItem = menu.findItem(R.id.menu_gps);
		if (gpsItem != null)
			gpsItem.setEnabled(!geolocationMode);
		searchItem = menu.findItem(R.id.menu_search);
		locationItem = menu.findItem(R.id.menu_location);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// In search mode, the menu state is reapplied without animation. updateOnly skips the
		// early return and the view switch, and scheduleUpdate posts the show task 1200 ms later
		// instead.
		if (searchMode) {
			enterSearchMode(false, true);
			scheduleUpdate();
		}
		// Triggers the first load once per instance. loadStarted blocks repeats, because this
		// method runs every time the menu is prepared.
		if (!firstLoaded && !loadStarted) {
			loadStarted = true;
			scheduleLoad();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Every item is ignored while a request is pending, and false lets the activity handle it.
		if (item == null || !actionsEnabled)
			return false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home leaves search mode and clears the text. Outside search mode, home falls
				// through to the superclass.
				if (searchMode) {
					exitSearchMode(true, true);
					return true;
				}
				break;
			case R.id.menu_search:
				performSearch();
				break;
			case R.id.menu_gps:
				// The count limit is checked before anything is disabled, so a full list only
				// shows the warning.
				if (canAddLocation()) {
					closeProgressDialog(false);
					showProgressDialogById(R.string.prog_weaz_locs_add_current, false);
					Context context = getAppContext();
					if (context != null)
						ServiceLauncher.startStringRequest(context, true, "aiowidgets.LocationsFragment.ACTION");
				}
				break;
			case R.id.menu_current:
				if (canAddLocation()) {
					closeProgressDialog(false);
					// The id is bumped before the request, so a reply to an earlier
					// current-location or search request no longer matches.
					locationSearchId++;
					showProgressDialogById(R.string.prog_weaz_locs_get_current, true);
					Context context = getAppContext();
					if (context != null)
						LocationRequests.startRequest(context, true, locationSearchId,
								"aiowidgets.LocationsFragment.ACTION");
				}
				break;
			case R.id.menu_new:
				// Entering search mode only switches the action bar. The search itself starts
				// later from performSearch.
				if (canAddLocation())
					enterSearchMode(true, false);
				break;
			default:
				break;
		}
		// Handled items other than home in search mode still reach the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Outside the action mode, a tap does nothing here. During it, the edit items follow the
		// tapped row.
		if (isActionModeActive())
			updateActionItems(getAdapter(), position);
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		// The first long press checks the pressed row and starts the action mode. Returning false
		// leaves the event to the list as well.
		if (!isActionModeActive()) {
			if (locationList != null)
				locationList.setItemChecked(position, true);
			startActionMode();
		}
		return false;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater;
		if (mode != null && (inflater = mode.getMenuInflater()) != null) {
			inflater.inflate(R.menu.location_edit, menu);
			downItem = menu.findItem(R.id.menu_down);
			upItem = menu.findItem(R.id.menu_up);
			renameItem = menu.findItem(R.id.menu_rename);
			iconItem = menu.findItem(R.id.menu_icon);
			detailsItem = menu.findItem(R.id.menu_details);
			deleteItem = menu.findItem(R.id.menu_delete);
		}
		LocationAdapter adapter = getAdapter();
		if (adapter != null) {
			// Puts the adapter into edit mode, then enables the edit items for the row that the
			// long press checked.
			adapter.setEditing(true);
			updateActionItems(adapter, locationList.getCheckedItemPosition());
		}
		// scheduleSearch has an effect only in search mode.
		scheduleSearch();
		return true;
	}

	@Override
	protected final void onActionModeFinished(boolean canceled) {
		// The edit items are dropped first, since the action mode that owned them is gone.
		clearActionItems();
		LocationAdapter adapter;
		Context context;
		if ((adapter = getAdapter()) == null)
			return;
		// With no pending changes, or no context to send them with, the adapter just leaves edit
		// mode and nothing goes to the service.
		if ((context = getAppContext()) == null || !adapter.hasChanges()) {
			adapter.setEditing(false);
			locationList.refreshDrawableState();
			return;
		}
		closeProgressDialog(false);
		// Cancelling asks the service to reload the stored list. Confirming sends the adapter's
		// edited state as a bundle. Both keep actions disabled until a reply arrives.
		if (canceled) {
			showProgressDialogById(R.string.info_tit_cancel_mods, false);
			ServiceLauncher.startToggleRequest(context, true, false,
					"aiowidgets.LocationsFragment.ACTION");
		} else {
			showProgressDialogById(R.string.info_tit_apply_mods, false);
			ServiceLauncher.startBundleRequest(context, true, adapter.buildState(),
					"aiowidgets.LocationsFragment.ACTION");
		}
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Edit actions are ignored while a request is pending. Items without a case here, such as
		// details, return false.
		if (item == null || !actionsEnabled)
			return false;
		switch (item.getItemId()) {
			case R.id.menu_up:
				moveUp();
				break;
			case R.id.menu_down:
				moveDown();
				break;
			case R.id.menu_rename:
				showRenameDialog(false);
				break;
			case R.id.menu_icon:
				showIconDialog(false);
				break;
			case R.id.menu_delete:
				deleteEntry();
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public final void renameEntry(String newLabel) {
		LocationAdapter adapter;
		// Empty labels are ignored. The new label is applied to the row that is checked when the
		// dialog reports back.
		if (locationList == null || TextUtils.isEmpty(newLabel) || (adapter = getAdapter()) == null)
			return;
		adapter.renameEntry(locationList.getCheckedItemPosition(), newLabel);
	}

	@Override
	public final void applyEntryChange(IconEntry changes) {
		LocationAdapter adapter;
		if (locationList == null || changes == null || (adapter = getAdapter()) == null)
			return;
		// The change goes to the checked row, the same row the icon dialog was opened for.
		adapter.setEntryIcon(locationList.getCheckedItemPosition(), changes);
	}

	@Override
	public final boolean handleBackPressed() {
		// Back is consumed in search mode, where it leaves search mode and clears the query, and
		// otherwise passes to the superclass.
		if (searchMode)
			exitSearchMode(true, true);
		else
			return super.handleBackPressed();
		return true;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Both the IME search action and a hardware Enter key start the search. Other editor
		// actions are not consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			performSearch();
			return true;
		}
		return false;
	}

	@Override
	public final void onClick(View v) {
		// Tapping the search field posts the show task with no delay.
		if (v != null && v.getId() == R.id.search_view)
			scheduleViewSwitch(true, false);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus counts. Losing it is handled elsewhere by exitSearchMode and
		// performSearch.
		if (hasFocus && v != null && v.getId() == R.id.search_view)
			scheduleViewSwitch(true, false);
	}

	@Override
	public final void onAddressesEmpty() {
		// An empty result list sends the user back to the search field to try another query.
		enterSearchMode(true, false);
	}

	@Override
	public final void onCancelled() {
		// Dismissing the address picker also returns to the search field.
		enterSearchMode(true, false);
	}

	@Override
	public final void onAddressSelected(Address address) {
		Context context;
		// Actions stay disabled and a progress dialog is shown while the service adds the chosen
		// address. The query is cleared because it has been used.
		closeProgressDialog(false);
		showProgressDialogById(R.string.prog_weaz_locs_add_selected, false);
		clearSearchText();
		if ((context = getAppContext()) != null)
			ServiceLauncher.startAddressRequest(context, true, address,
					"aiowidgets.LocationsFragment.ACTION");
	}

	@Override
	public final void onRetry(int context, String actionText) {
		// The context values match the ones showRetryDialog is given: 1 from onGpsError and 2 from
		// onSearchFailed. Other values do nothing.
		switch (context) {
			// retry getting the current location
			case 1:
				Context appContext;
				closeProgressDialog(false);
				locationSearchId++;
				showProgressDialogById(R.string.prog_weaz_locs_get_current, true);
				if ((appContext = getAppContext()) != null)
					LocationRequests.startRequest(appContext, true, locationSearchId,
							"aiowidgets.LocationsFragment.ACTION");
				break;
			// retry the text search
			case 2:
				if (!TextUtils.isEmpty(actionText)) {
					// The saved query is put back into the field first, because performSearch
					// reads its text from there.
					setSearchText(actionText);
					performSearch();
				}
				break;
		}
	}

	@Override
	public final void onImeBack() {
		// Closing the keyboard with back leaves search mode and clears the query.
		exitSearchMode(true, true);
	}

	@Override
	public final void onProgressCancelled(boolean cancelled) {
		super.onProgressCancelled(cancelled);
		// A cancelled dialog bumps the id, so a late reply to the abandoned request fails the
		// responseId check and is dropped.
		if (cancelled)
			locationSearchId++;
		closeProgressDialog(true);
		// Search mode is left with the query kept, so the user can edit it and try again.
		if (searchMode)
			exitSearchMode(true, false);
	}

	private boolean canAddLocation() {
		LocationAdapter adapter = getAdapter();
		// The list is capped at 32 entries: with 32 or more, or with no adapter, the warning is
		// shown and false is returned.
		if (adapter == null || adapter.getCount() >= 32) {
			showMessageDialogById(new WarningDialog(), R.string.info_weaz_locs_tit_max_loc_reached,
					R.string.info_weaz_locs_sum_max_loc_reached);
			return false;
		}
		return true;
	}

	private void performSearch() {
		EditText editText;
		Context appContext;
		String query;
		ActionBar actionBar = getActionBarOrNull();
		if (actionBar == null || (editText = (EditText) actionBar.getCustomView()) == null)
			return;
		query = getTrimmedText(editText);
		// A blank query, or no context, only puts focus back in the field so the user can type.
		if ((appContext = getAppContext()) == null || TextUtils.isEmpty(query)) {
			editText.requestFocus();
			return;
		}
		// The field loses focus and the hide task is posted before the request goes out. The
		// progress text includes the query.
		editText.clearFocus();
		scheduleViewSwitch(false, false);
		closeProgressDialog(false);
		locationSearchId++;
		showProgressDialogByText(getString(R.string.prog_weaz_locs_search, query), true);
		LocationRequests.startRequestWithString(appContext, query, true, locationSearchId,
				"aiowidgets.LocationsFragment.ACTION");
	}

	/**
	 * Posts the refresh task 100 ms later, only while in search mode. An earlier posting of the
	 * same task is removed first.
	 */
	private void scheduleSearch() {
		if (!searchMode)
			return;
		if (searchModeTask == null)
			searchModeTask = new RefreshTask(this);
		else
			removeFromActivity(searchModeTask);
		postToActivityDelayed(searchModeTask, 100L);
	}

	private void exitSearchMode(boolean animate, boolean clearText) {
		// Outside search mode, only the optional clearing of the text happens, and the menu and
		// action bar are left untouched.
		if (!searchMode) {
			if (clearText) {
				ActionBar actionBar = getActionBarOrNull();
				EditText editText = actionBar == null ? null : (EditText) actionBar.getCustomView();
				if (editText != null && editText.length() > 0)
					TextKeyListener.clear(editText.getText());
			}
			return;
		}
		AioActivity activity = getAioActivity();
		// The icon swap is animated only when the activity is resumed and animate is set.
		// Otherwise the static icon is set directly.
		boolean activityResumed = activity != null && activity.isResumed();
		searchMode = false;
		if (activityResumed && animate) {
			if (searchToAddAnimation != null) {
				// A running animation is stopped first so that start plays it again from its first
				// frame.
				if (searchToAddAnimation.isRunning())
					searchToAddAnimation.stop();
				if (locationItem != null)
					locationItem.setIcon(searchToAddAnimation);
				if (searchItem != null)
					searchItem.setVisible(false).setEnabled(false);
				if (locationItem != null)
					locationItem.setVisible(true).setEnabled(true);
				searchToAddAnimation.start();
			}
		} else {
			if (locationItem != null)
				locationItem.setIcon(R.drawable.ic_menu_location_add);
			if (searchItem != null)
				searchItem.setVisible(false).setEnabled(false);
			if (locationItem != null)
				locationItem.setVisible(true).setEnabled(true);
		}
		ActionBar actionBar = activity == null ? null : getActionBarOrNull();
		if (actionBar != null) {
			EditText editText = (EditText) actionBar.getCustomView();
			if (editText != null) {
				editText.clearFocus();
				if (clearText && editText.length() > 0)
					TextKeyListener.clear(editText.getText());
			}
			// The logo comes back and the custom search view is hidden.
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
		}
		// The 120 ms delay is used only when the icon animation is playing.
		scheduleViewSwitch(false, activityResumed && animate);
	}

	private void clearSearchText() {
		ActionBar actionBar = getActionBarOrNull();
		EditText editText;
		// Does nothing when there is no field or it is already empty.
		if (actionBar == null || (editText = (EditText) actionBar.getCustomView()) == null || editText.length() <= 0)
			return;
		TextKeyListener.clear(editText.getText());
	}

	private void enterSearchMode(boolean animate, boolean updateOnly) {
		// A second call while already in search mode does nothing, unless updateOnly asks for the
		// UI state to be reapplied.
		if (searchMode && !updateOnly)
			return;
		AioActivity activity = getAioActivity();
		boolean activityResumed = activity != null && activity.isResumed();
		searchMode = true;
		if (activityResumed && animate) {
			if (addToSearchAnimation != null) {
				if (addToSearchAnimation.isRunning())
					addToSearchAnimation.stop();
				if (searchItem != null)
					searchItem.setIcon(addToSearchAnimation);
				if (locationItem != null)
					locationItem.setVisible(false).setEnabled(false);
				if (searchItem != null)
					searchItem.setVisible(true).setEnabled(true);
				addToSearchAnimation.start();
			}
		} else {
			if (searchItem != null)
				searchItem.setIcon(R.drawable.ic_menu_search);
			if (locationItem != null)
				locationItem.setVisible(false).setEnabled(false);
			if (searchItem != null)
				searchItem.setVisible(true).setEnabled(true);
		}
		ActionBar actionBar = activity == null ? null : getActionBarOrNull();
		if (actionBar != null) {
			// The search field takes focus before it is made visible in the action bar.
			actionBar.getCustomView().requestFocus();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		}
		// updateOnly skips the view switch. onPrepareOptionsMenu schedules its own through
		// scheduleUpdate.
		if (!updateOnly)
			scheduleViewSwitch(true, activityResumed && animate);
	}

	/**
	 * Posts the load task 200 ms after the menu is first prepared. A pending posting of it is
	 * removed first.
	 */
	private void scheduleLoad() {
		if (loadTask == null)
			loadTask = new ShowLoadingTask(this);
		else
			removeFromActivity(loadTask);
		postToActivityDelayed(loadTask, 200L);
	}

	/**
	 * Releases and drops the task, so a later scheduleLoad would create a new one.
	 */
	private void cancelLoad() {
		if (loadTask != null) {
			removeFromActivity(loadTask);
			loadTask.release();
			loadTask = null;
		}
	}

	/**
	 * Each task is removed from the activity's queue before it is released, so none runs against a
	 * destroyed view.
	 */
	private void cancelAllTasks() {
		if (loadTask != null) {
			removeFromActivity(loadTask);
			loadTask.release();
			loadTask = null;
		}
		if (showListTask != null) {
			removeFromActivity(showListTask);
			showListTask.release();
			showListTask = null;
		}
		if (hideListTask != null) {
			removeFromActivity(hideListTask);
			hideListTask.release();
			hideListTask = null;
		}
		if (searchModeTask != null) {
			removeFromActivity(searchModeTask);
			searchModeTask.release();
			searchModeTask = null;
		}
	}

	private void clearActionItems() {
		upItem = null;
		downItem = null;
		iconItem = null;
		detailsItem = null;
		deleteItem = null;
		renameItem = null;
	}

	private void moveUp() {
		if (locationList == null)
			return;
		LocationAdapter adapter;
		// Actions are disabled during the move and enabled again afterwards, whether or not the
		// move happened.
		closeProgressDialog(false);
		int checkedPosition = locationList.getCheckedItemPosition();
		// When canMoveUp returns true, the check mark, the scroll and the edit items follow to
		// checkedPosition - 1. For example, row 3 becomes row 2.
		if ((adapter = (LocationAdapter) locationList.getAdapter()) != null &&
				adapter.canMoveUp(checkedPosition)) {
			locationList.setItemChecked(checkedPosition - 1, true);
			locationList.smoothScrollToPosition(checkedPosition - 1);
			updateActionItems(adapter, checkedPosition - 1);
		}
		closeProgressDialog(true);
	}

	private void moveDown() {
		LocationAdapter adapter;
		closeProgressDialog(false);
		if (locationList != null) {
			int checkedPosition = locationList.getCheckedItemPosition();
			// Mirrors moveUp: on success the selection moves to checkedPosition + 1, so row 1
			// becomes row 2.
			if ((adapter = (LocationAdapter) locationList.getAdapter()) != null && adapter.canMoveDown(checkedPosition)) {
				locationList.setItemChecked(checkedPosition + 1, true);
				locationList.smoothScrollToPosition(checkedPosition + 1);
				updateActionItems(adapter, checkedPosition + 1);
			}
		}
		closeProgressDialog(true);
	}

	private void deleteEntry() {
		LocationAdapter adapter;
		closeProgressDialog(false);
		if (locationList != null) {
			int checkedPosition = locationList.getCheckedItemPosition();
			if ((adapter = (LocationAdapter) locationList.getAdapter()) != null) {
				// A null result means nothing was removed, and the selection is left unchanged.
				AdapterEntry removedEntry = adapter.removeEntry(checkedPosition);
				if (removedEntry != null) {
					int count = adapter.getCount();
					// An emptied list shows the empty message. Both that case and removing the
					// current-location entry make the gps item available again.
					if (count <= 0) {
						showInfoResource(R.string.info_weaz_tit_empty_loc, R.string.info_weaz_locs_sum_empty_loc);
						setGpsAvailable(true);
					} else if (removedEntry.getFlags() == -1)
						setGpsAvailable(true);
					// When the last row was deleted, the selection moves back one. With 3 entries,
					// deleting row 2 leaves a count of 2, so row 1 is checked.
					if (count <= checkedPosition)
						checkedPosition--;
					locationList.setItemChecked(checkedPosition, true);
					locationList.smoothScrollToPosition(checkedPosition);
					updateActionItems(adapter, checkedPosition);
				}
			}
		}
		closeProgressDialog(true);
	}

	void onLoadError(String error) {
		// Marks loading as done so the load is not scheduled again, and drops any pending load
		// task.
		loadStarted = true;
		firstLoaded = true;
		cancelLoad();
		hideProgressDialog();
		// Without a message, the generic loading-error text is shown in the info panel.
		if (TextUtils.isEmpty(error))
			showInfoResource(R.string.info_tit_loading_error, R.string.info_sum_loading_error);
		else
			showInfo(R.string.info_tit_loading_error, error);
		if (isActionModeActive() && locationList != null)
			updateActionItems(getAdapter(), locationList.getCheckedItemPosition());
		closeProgressDialog(true);
	}

	void onLocationsLoaded(ArrayList<AdapterEntry> entries) {
		LocationAdapter adapter;
		loadStarted = true;
		firstLoaded = true;
		cancelLoad();
		geolocationMode = false;
		// An empty or null result shows the empty message, makes the gps item available and still
		// re-enables actions.
		if (entries == null || entries.isEmpty()) {
			showInfoResource(R.string.info_weaz_tit_empty_loc, R.string.info_weaz_locs_sum_empty_loc);
			setGpsAvailable(true);
			if (isActionModeActive() && locationList != null)
				updateActionItems(getAdapter(), locationList.getCheckedItemPosition());
			closeProgressDialog(true);
			hideProgressDialog();
			return;
		}
		// A new adapter replaces the current one. geolocationMode becomes true if any entry has
		// flags -1.
		adapter = new LocationAdapter(getActivity());
		boolean hasEntries = false;
		for (AdapterEntry entry : entries) {
			adapter.addEntry(entry);
			if (entry.getFlags() == -1)
				geolocationMode = true;
			hasEntries = true;
		}
		if (locationList != null) {
			locationList.setAdapter(adapter);
			setItemEnabled(gpsItem, !geolocationMode);
			int selectedItem = locationList.getCheckedItemPosition();
			// A checked row outside the new list falls back to row 0. For example, row 5 checked
			// with 3 entries selects row 0.
			if ((selectedItem < 0 || selectedItem >= adapter.getCount()) && hasEntries)
				locationList.setItemChecked(0, true);
			setListVisible(true);
			closeProgressDialog(true);
			if (isActionModeActive())
				updateActionItems(adapter, locationList.getCheckedItemPosition());
		}
		hideProgressDialog();
	}

	/**
	 * Hides the progress dialog, shows the message or a generic error, then re-enables actions.
	 */
	private void onSearchError(String error) {
		hideProgressDialog();
		if (!TextUtils.isEmpty(error))
			showMessageDialogByText(new WarningDialog(), R.string.info_tit_error, error);
		else
			showMessageDialogById(new WarningDialog(), R.string.info_tit_error, R.string.info_sum_unknown_error);
		closeProgressDialog(true);
	}

	void onEntryAdded(AdapterEntry entry) {
		LocationAdapter adapter;
		// A missing entry is reported as an unknown error, and the list is left unchanged.
		if (entry == null) {
			hideProgressDialog();
			showMessageDialogById(new WarningDialog(), R.string.info_tit_error, R.string.info_sum_unknown_error);
			closeProgressDialog(true);
			return;
		}
		// Adding the current-location entry makes the gps item unavailable.
		if (entry.getFlags() == -1)
			setGpsAvailable(false);
		if (locationList != null) {
			adapter = (LocationAdapter) locationList.getAdapter();
			// The adapter is marked as stored before the new entry is added at the end and
			// checked. With 4 entries, the new one goes to position 4.
			adapter.markStored();
			int position = adapter.getCount();
			adapter.addEntry(entry);
			locationList.setItemChecked(position, true);
			locationList.smoothScrollToPosition(position);
			setListVisible(true);
			closeProgressDialog(true);
		}
		hideProgressDialog();
	}

	final void onGpsError(byte errorType, String message, long responseId, int errorCode) {
		// Replies for any request other than the latest are dropped without touching the progress
		// dialog.
		if (responseId != locationSearchId)
			return;
		hideProgressDialog();
		// Cases 9, 10, 11 and 16 offer a retry with context 1, re-enable actions and return. The
		// other cases show a message dialog and re-enable actions after the switch.
		switch (errorType) {
			case 9:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_timeout, R.string.info_sum_timeout_retry,
						1, null);
				return;
			case 10:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_timeout, R.string.info_weaz_locs_sum_loc_timeout_retry,
						1, null);
				return;
			case 11:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_network_error, R.string.info_sum_network_error,
						1, null);
				return;
			case 3:
				showMessageDialogById(new RotatingWarningDialog(), R.string.info_tit_no_internet,
						R.string.info_sum_no_internet);
				break;
			case 4:
				showMessageDialogById(new LocationProviderDialog(), R.string.info_weaz_locs_tit_no_loc_provider,
						R.string.info_weaz_locs_sum_no_loc_provider);
				break;
			case 5:
			case 6:
			case 7:
				showMessageDialogById(new WarningDialog(), R.string.info_weaz_locs_tit_no_current_loc,
						R.string.info_weaz_locs_sum_no_current_loc);
				break;
			case 15:
			case 17:
				// The error code is passed to the dialog itself, so no title or message resource
				// is given.
				showMessageDialogById(new ErrorCodeDialog().setErrorCode(errorCode), 0, 0);
				break;
			case 16:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_google_play, R.string.info_tit_google_play_disconnect,
						1, null);
				return;
			default:
				if (TextUtils.isEmpty(message))
					showMessageDialogById(new WarningDialog(), R.string.info_tit_error, R.string.info_weaz_locs_sum_error);
				else
					showMessageDialogByText(new WarningDialog(), R.string.info_tit_error, message);
				break;
		}
		closeProgressDialog(true);
	}

	void onAddressResult(Address address, long responseId) {
		if (responseId != locationSearchId)
			return;
		// When an address was found, it is passed on to be added, and the progress dialog stays up
		// until onEntryAdded or an error handler hides it.
		if (address != null) {
			Context appContext = getAppContext();
			if (appContext != null)
				ServiceLauncher.startAddressRequest(appContext, false, address,
						"aiowidgets.LocationsFragment.ACTION");
			return;
		}
		hideProgressDialog();
		showMessageDialogById(new WarningDialog(), R.string.info_weaz_locs_tit_no_current_loc,
				R.string.info_weaz_locs_sum_no_current_loc);
		closeProgressDialog(true);
	}

	void onSearchResults(ArrayList<Address> addresses, long responseId) {
		if (responseId != locationSearchId)
			return;
		// The picker opens after search mode is left. The query is kept, so it is still there when
		// the user returns to search.
		hideProgressDialog();
		closeProgressDialog(true);
		exitSearchMode(true, false);
		showAddressPicker(false, addresses);
	}

	/**
	 * The query is read before exitSearchMode clears the text. This lets the retry dialog (context
	 * 2) carry it back to onRetry, which fills it in and searches again.
	 */
	void onSearchFailed(byte errorType, String message, long responseId) {
		if (responseId != locationSearchId)
			return;
		String searchText = getSearchText();
		exitSearchMode(true, true);
		hideProgressDialog();
		// Only cases 9 and 11 offer a retry, carrying the query read above. Every other case shows
		// a message and re-enables actions after the switch.
		switch (errorType) {
			case 3:
				showMessageDialogById(new RotatingWarningDialog(), R.string.info_tit_no_internet,
						R.string.info_sum_no_internet);
				break;
			case 9:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_timeout, R.string.info_sum_timeout_retry,
						2, searchText);
				return;
			case 11:
				closeProgressDialog(true);
				showRetryDialog(false, R.string.info_tit_network_error, R.string.info_sum_network_error,
						2, searchText);
				return;
			case 6:
			case 7:
				showMessageDialogById(new WarningDialog(), R.string.info_weaz_locs_tit_no_loc,
						R.string.info_weaz_locs_sum_no_loc);
				break;
			default:
				if (TextUtils.isEmpty(message))
					showMessageDialogById(new WarningDialog(), R.string.info_tit_error,
							R.string.info_sum_unknown_error_retry);
				else
					showMessageDialogByText(new WarningDialog(), R.string.info_tit_error, message);
				break;
		}
		closeProgressDialog(true);
	}

	/**
	 * Marks the list as stored, leaves edit mode and recomputes gps availability from the
	 * adapter's contents.
	 */
	final void resetListAndRefresh() {
		LocationAdapter adapter;
		hideProgressDialog();
		if (locationList != null) {
			if ((adapter = (LocationAdapter) locationList.getAdapter()) != null) {
				adapter.markStored();
				adapter.setEditing(false);
				locationList.refreshDrawableState();
				setGpsAvailable(!adapter.hasGpsEntry());
			}
			closeProgressDialog(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void showAddressPicker(boolean update, ArrayList<Address> addresses) {
		android.app.Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		FragmentManager fManager = getFragmentManager();
		if (fManager == null)
			return;
		// With update true, only the listener of an existing picker is rebound. Otherwise a new
		// picker shows the addresses, and its summary carries their count: 3 addresses format the
		// summary with 3, and null formats it with 0.
		if (update) {
			android.app.Fragment fragment = fManager.findFragmentByTag("LocationFragment.ADDRESS_SELECTOR");
			if (fragment != null)
				((AddressSelectorDialog) fragment).setListener(this);
		} else
			new AddressSelectorDialog().setTitleRes(R.string.info_weaz_locs_tit_search)
					.setSummary(String.format(getString(R.string.info_sum_search_results), addresses == null ? 0 : addresses.size()))
					.setIconRes(R.drawable.ic_location_search).setMessageRes(R.string.info_sum_no_result).setAddresses(addresses)
					.setListener(this).show(fManager, "LocationFragment.ADDRESS_SELECTOR");
	}

	/**
	 * With update true, this only rebinds the listener of an existing retry dialog. The context
	 * value and actionText are handed to the dialog for onRetry.
	 */
	private void showRetryDialog(boolean update, int titleId, int messageId, int context, String actionText) {
		android.app.Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		FragmentManager fManager = getFragmentManager();
		if (fManager == null)
			return;
		if (update) {
			android.app.Fragment fragment = fManager.findFragmentByTag("LocationFragment.RETRY_DIALOG");
			if (fragment != null)
				((RetryDialog) fragment).setListener(this);
		} else
			new RetryDialog().setTitleRes(titleId).setMessageRes(messageId).setIconRes(R.drawable.ic_warning_rotation)
					.setType(context).setQuery(actionText).setListener(this)
					.show(fManager, "LocationFragment.RETRY_DIALOG");
	}

	private void showIconDialog(boolean update) {
		android.app.Activity activity = getActivity();
		AdapterEntry selectedEntry;
		LocationAdapter adapter;
		if (activity == null || activity.isFinishing())
			return;
		FragmentManager fManager = getFragmentManager();
		if (fManager == null)
			return;
		if (update) {
			android.app.Fragment fragment = fManager.findFragmentByTag("LocationFragment.ICON_SELECTOR");
			if (fragment != null)
				((IconSelectorDialog) fragment).setListener(this);
			return;
		}
		// Opens for the checked entry only. The message shows the entry's label, or its title when
		// the label is empty, and the current flags preselect the icon.
		if ((adapter = getAdapter()) == null || (selectedEntry = adapter.getEntry(locationList.getCheckedItemPosition())) == null)
			return;
		String label = selectedEntry.getLabel();
		new IconSelectorDialog().setTitleRes(R.string.info_weaz_locs_tit_icon_change).setMessageText(TextUtils.isEmpty(label) ?
				selectedEntry.getTitle() : label).setIconRes(R.drawable.ic_display_background).setSelectedIcon(selectedEntry.getFlags())
				.setListener(this).show(fManager, "LocationFragment.ICON_SELECTOR");
	}

	private void showRenameDialog(boolean update) {
		android.app.Activity activity = getActivity();
		AdapterEntry selectedEntry;
		LocationAdapter adapter;
		if (activity == null || activity.isFinishing())
			return;
		FragmentManager fManager = getFragmentManager();
		if (update) {
			android.app.Fragment fragment = fManager.findFragmentByTag("LocationFragment.TEXT_EDITOR");
			if (fragment != null)
				((RenameDialog) fragment).setListener(this);
			return;
		}
		// Opens for the checked entry, with its title as the message and its current label as the
		// starting text.
		if ((adapter = getAdapter()) == null || (selectedEntry = adapter.getEntry(locationList.getCheckedItemPosition())) == null)
			return;
		new RenameDialog().setTitleRes(R.string.info_weaz_locs_tit_rename).setMessageText(selectedEntry.getTitle())
				.setHintRes(R.string.hint_weaz_locs_rename_loc).setInitialText(selectedEntry.getLabel()).setIconRes(R.drawable.ic_menu_edit)
				.setListener(this).show(fManager, "LocationFragment.TEXT_EDITOR");
	}

	/**
	 * Reports the error, takes the adapter out of edit mode and re-enables actions. The list is
	 * only touched when the view still exists.
	 */
	void onRequestError(String message) {
		LocationAdapter adapter;
		hideProgressDialog();
		if (TextUtils.isEmpty(message))
			showMessageDialogById(new WarningDialog(), R.string.info_tit_error, R.string.info_sum_unknown_error);
		else
			showMessageDialogByText(new WarningDialog(), R.string.info_tit_error, message);
		if (locationList != null) {
			if ((adapter = (LocationAdapter) locationList.getAdapter()) != null)
				adapter.setEditing(false);
			locationList.refreshDrawableState();
			closeProgressDialog(true);
		}
	}
}
