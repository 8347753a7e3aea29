package com.garronex.aiowidgets.ui.activities.core;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.ui.adapters.DrawerAdapter;
import com.garronex.aiowidgets.ui.adapters.DrawerToggle;
import com.garronex.aiowidgets.ui.adapters.MenuIconSet;

/**
 * Base for activities with an optional navigation drawer. The list, layout and toggle are looked
 * up by id in onCreate and may each be null, so every method checks them before use.
 * checkedPosition survives recreation through the saved state bundle.
 */
public abstract class AdapterHostActivity extends AioActivity
        implements AdapterView.OnItemClickListener
{

    /** The drawer's toggle. */
    private DrawerToggle drawerToggle;

    /** The drawer's entry list. */
    private ListView drawerList;

    /** The drawer's layout. */
    private DrawerLayout drawerLayout;

    /** The drawer's entry adapter. */
    private DrawerAdapter drawerAdapter;

    /** The position of the currently checked drawer item. */
    private int checkedPosition = ListView.INVALID_POSITION;

    /**
     * @param landscapeTablet Passed on to the base activity.
     */
    public AdapterHostActivity(final int landscapeTablet) {

        super(landscapeTablet);
    }

    /**
     * Retrieves the id of the currently selected drawer item, if available.
     *
     * @return The id of the selected item or {@link Long#MIN_VALUE} if nothing is selected.
     */
    public final long getCheckedItemId() {

        // Long.MIN_VALUE means no id. This covers nothing checked, no DrawerAdapter, a position
        // past the adapter's count, and an entry of a type other than 1 or 2.
        long id = Long.MIN_VALUE;

        if (drawerList != null && checkedPosition >= 0) {

            Adapter temp = drawerList.getAdapter();

            if (temp != null && temp instanceof DrawerAdapter &&
                    checkedPosition < temp.getCount())
            {
                DrawerAdapter adapter = (DrawerAdapter) temp;
                AdapterEntry entry = adapter.getEntry(checkedPosition);

                // A null entry maps to Short.MIN_VALUE, so it lands in the default branch before
                // getId could be called on it.
                switch (entry != null ? entry.getType() : Short.MIN_VALUE) {

                    case 1:
                    case 2:

                        id = entry.getId();
                        break;

                    default:

                        break;
                }
            }
        }

        return id;
    }

    /**
     * Sets the currently checked entry in the drawer.
     *
     * @param id The id of the item to be checked.
     */
    protected final void setCheckedItemId(final long id) {

        // Negative ids are never matched. Only view types 1 and 2 are searched, the same types
        // getCheckedItemId reports. The first match wins, and with no match checkedPosition
        // keeps its old value.
        if (id >= 0 && drawerList != null) {

            Adapter temp = drawerList.getAdapter();

            if (temp != null && temp instanceof DrawerAdapter) {

                DrawerAdapter adapter = (DrawerAdapter) temp;
                int count = adapter.getCount();

                if (count > 0) {

                    for (int i = 0; i < count; i++) {

                        int type = adapter.getItemViewType(i);

                        if ((type == 1 || type == 2)
                                && adapter.getItemId(i) == id)
                        {
                            checkedPosition = i;
                            checkDrawerPosition();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the currently selected item if no value has already been set.
     *
     * @param position The selected drawer item's position.
     */
    protected final void setInitialCheckedPosition(final int position) {

        // Fills in only when nothing is checked yet, so a position already set, such as one
        // restored in onCreate, is kept.
        checkedPosition = checkedPosition < 0 ? position : checkedPosition;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The base-implementation is consulted if the drawer toggle is missing or does not handle
     * the item.</p>
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        // The toggle is consulted first. Items it does not handle, or all items when there is no
        // toggle, are passed on to the base class.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /**
     * Handles clicks to the drawer's item list. If an entry is selected this method closes the
     * drawer after the appropriate setup and calls
     * {@link #onDrawerSelectionChanged(boolean, AdapterEntry)}; display items call
     * {@link #onDrawerItemSelected(long)} instead.
     *
     * @param parent   The drawer entry list.
     * @param view     The drawer entry clicked.
     * @param position The position of the clicked entry in the list.
     * @param id       The unique id of the entry.
     *
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    @Override
    public final void onItemClick(
            final AdapterView parent,
            final View view,
            final int position,
            final long id)
    {

        if (drawerList != null) {

            ListAdapter temp = drawerList.getAdapter();

            if (temp != null && temp instanceof DrawerAdapter) {

                DrawerAdapter adapter = (DrawerAdapter) drawerList.getAdapter();
                AdapterEntry entry = adapter.getEntry(position);

                if (entry != null) {

                    // Type 3 entries keep the drawer open and the stored position unchanged.
                    // Re-checking the stored position undoes any check the click placed on this
                    // row.
                    if (entry.getType() == 3) {

                        drawerList.setItemChecked(checkedPosition, true);
                        onDrawerItemSelected(id);

                    } else {

                        // Compared before overwriting, so selectionChanged is false when the
                        // already checked row is clicked again. The callback runs after
                        // closeDrawer has been requested.
                        boolean selectionChanged = checkedPosition != position;
                        checkedPosition = position;

                        if (drawerLayout != null) {
                            drawerLayout.closeDrawer(drawerList);
                        }
                        onDrawerSelectionChanged(selectionChanged, entry);
                    }
                }
            }
        }
    }

    /**
     * Callback executed when an entry is selected in the drawer, after the drawer has been told
     * to close. Subclasses are free to override this method.
     *
     * @param selectionChanged Whether the selected item has changed.
     * @param entry            The selected entry.
     */
    protected void onDrawerSelectionChanged(
            final boolean selectionChanged,
            final AdapterEntry entry)
    {
    }

    /**
     * {@inheritDoc}
     *
     * <p>Also updates the default action bar to hide its custom view.</p>
     *
     * @see AioActivity#onPageChanged(boolean, boolean)
     */
    @Override
    public final void onPageChanged(final boolean adapterChanged, final boolean keepView) {

        // When keepView is false, the action bar's custom view is switched off.
        if (!keepView) {

            ActionBar bar = getActionBar();

            if (bar != null) {
                bar.setDisplayShowCustomEnabled(false);
            }
        }

        if (drawerLayout != null && drawerList != null) {

            // The drawer can be opened only when adapterChanged is true; otherwise it is locked
            // closed. The toggle is synced afterwards, as in onPostCreate and setPageFlag.
            if (adapterChanged) {

                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerList);

            } else {

                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerList);
            }
        }

        if (drawerToggle != null) {

            drawerToggle.syncState();
        }
    }

    /**
     * Sets the action bar navigation icons.
     *
     * @param items The array of menu icons.
     */
    public final void setDrawerItems(final MenuIconSet[] items) {

        if (drawerToggle != null) {
            drawerToggle.setMenuIcons(items);
        }
    }

    /**
     * Callback executed when a display item is selected in the drawer. This method is triggered
     * directly from the {@link #onItemClick(AdapterView, View, int, long)} method, without closing
     * the drawer or changing the checked position. Subclasses are free to override this method.
     *
     * @param id The id of the display item list entry.
     */
    protected void onDrawerItemSelected(final long id) {
    }

    /**
     * {@inheritDoc}
     *
     * <p>If the activity uses a {@link DrawerLayout}, the drawer is closed if it is open.</p>
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected final void onPause() {

        super.onPause();

        if (drawerLayout != null && drawerList != null) {

            // Close the drawer.
            if (drawerLayout.isDrawerOpen(drawerList)) {

                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    /**
     * Releases all objects held by this activity.
     *
     * @see com.garronex.aiowidgets.ui.activities.core.AioActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // The toggle is detached first, then the list drops its click listener, which holds this
        // activity. The list's own adapter is cleared only when finishing, while the pending
        // drawerAdapter is cleared in every case.
        super.onDestroy();

        if (drawerToggle != null) {

            drawerToggle.detach();
            drawerToggle = null;
        }

        if (drawerList != null) {

            drawerList.setOnItemClickListener(null);

            // If the activity is finishing, clear the entire adapter.
            if (isFinishing()) {

                Adapter temp = drawerList.getAdapter();

                if (temp != null && temp instanceof DrawerAdapter) {

                    DrawerAdapter adapter = (DrawerAdapter) temp;
                    adapter.clear();
                }
            }

            drawerList = null;
        }

        if (drawerAdapter != null) {

            drawerAdapter.clear();
            drawerAdapter = null;
        }

        if (drawerLayout != null) {

            drawerLayout.removeAllViews();
            drawerLayout = null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>If the implementing activity contains a {@link DrawerLayout} with the
     * id {@link com.garronex.aiowidgets.R.id#drawer_layout}, it will be used to host
     * the drawer. Also, if the implementing activity contains a {@link ListView}
     * with the id {@link com.garronex.aiowidgets.R.id#drawer_view}, it will be used
     * to list the drawer's entries.</p>
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View temp;

        // Both views are optional and found by id. The list gets an empty DrawerAdapter at once,
        // and the toggle exists only when the layout is found.
        temp = findViewById(
                R.id.drawer_view);

        if (temp != null && temp instanceof ListView) {

            drawerList = (ListView) temp;
            drawerList.setOnItemClickListener(this);
            drawerList.setAdapter(new DrawerAdapter(this));
        }

        temp = findViewById(
                R.id.drawer_layout);

        if (temp != null && temp instanceof DrawerLayout) {

            drawerLayout = (DrawerLayout) temp;
            drawerLayout.setDrawerShadow(
                    R.drawable.bg_drawer_shadow,
                    GravityCompat.START);

            Resources resources = getResources();

            if (resources != null) {

                drawerLayout.setScrimColor(
                        resources.getColor(R.color.aio_translucent_medium));
            }

            // Without a layout there is no toggle, so onOptionsItemSelected returns false and
            // setDrawerItems and setPageFlag skip their toggle work.
            drawerToggle = new DrawerToggle(this, drawerLayout);
            drawerLayout.setDrawerListener(drawerToggle);
        }

        // The key keeps the AioDrawerActivity prefix and must match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {

            // Set the checked position.
            checkedPosition = savedInstanceState.getInt(
                    "AioDrawerActivity.CHECKED_POSITION", ListView.INVALID_POSITION);

            // Restore the adapter's state.
            if (drawerList != null) {

                // The saved state goes into the empty DrawerAdapter installed just above.
                // swapDrawerAdapter later installs its replacement without restoring any state.
                ListAdapter temp2 = drawerList.getAdapter();

                if (temp2 != null && temp2 instanceof DrawerAdapter) {
                    ((DrawerAdapter) temp2).restoreState(savedInstanceState);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Also synchronizes the state of the {@link #drawerToggle}, if not null, and sets the
     * checked position in the {@link #drawerList}.</p>
     *
     * @see com.garronex.aiowidgets.ui.activities.core.AioActivity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected final void onPostCreate(final Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {

            drawerToggle.syncState();
        }

        // Only a non-negative position is checked here, after the base class has finished its own
        // post-create work.
        if (checkedPosition >= 0 && drawerList != null) {

            drawerList.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Also synchronizes the {@link #drawerToggle}'s state and force refreshes the {@link
     * #drawerToggle} icon.</p>
     *
     * @see com.garronex.aiowidgets.ui.activities.core.AioActivity#setPageFlag(boolean)
     */
    @Override
    protected final void setPageFlag(final boolean flag) {

        // The toggle is updated with the flag before the base class receives it.
        if (drawerToggle != null) {

            drawerToggle.setIconAnimated(flag);
            drawerToggle.syncState();
            drawerToggle.updateIconForState();
        }

        super.setPageFlag(flag);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Also saves the {@link #drawerList}'s {@link DrawerAdapter} state, if any, to the
     * savedInstanceState {@link Bundle}.</p>
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // INVALID_POSITION is saved as is, and onCreate reads it back as nothing checked.
        outState.putInt(
                "AioDrawerActivity.CHECKED_POSITION",
                checkedPosition);

        if (drawerList != null) {

            final ListAdapter adapter = drawerList.getAdapter();

            if (adapter != null && adapter instanceof DrawerAdapter) {

                ((DrawerAdapter) adapter).saveState(outState);
            }
        }
    }

    /**
     * Creates a new drawer adapter to populate the drawer.
     */
    protected final void clearDrawer() {

        // Starts an empty pending adapter for the addDrawer methods to fill; until then they all
        // do nothing. It is shown only once swapDrawerAdapter runs, and calling this again
        // discards entries added so far.
        drawerAdapter = new DrawerAdapter(this);
    }

    /**
     * Adds a header to the drawer.
     *
     * @param text The title of the header.
     */
    protected final void addDrawerHeader(final String text) {

        if (drawerAdapter != null) {

            drawerAdapter.addHeader(text);
        }
    }

    /**
     * Adds a basic entry to the drawer.
     *
     * @param entry The entry to add.
     */
    protected final void addDrawerEntry(final AdapterEntry entry) {

        if (drawerAdapter != null) {

            drawerAdapter.addEntry(entry);
        }
    }

    /**
     * Adds an entry with an id to the drawer.
     *
     * @param text The title of the entry.
     * @param icon The icon to display.
     * @param id   The unique id of the entry.
     */
    protected final void addDrawerEntryWithId(
            final String text,
            final int icon,
            final long id)
    {
        if (drawerAdapter != null) {

            drawerAdapter.addIconEntry(text, icon, id);
        }
    }

    /**
     * Adds a divider to the drawer.
     */
    protected final void addDrawerDivider() {

        if (drawerAdapter != null) {

            drawerAdapter.addDivider();
        }
    }

    /**
     * Adds a shadow spot to the drawer.
     */
    protected final void addDrawerFooter() {

        if (drawerAdapter != null) {

            drawerAdapter.addShadow();
        }
    }

    /**
     * Adds a large shadow spot to the drawer.
     */
    protected final void addDrawerSpacer() {

        if (drawerAdapter != null) {

            drawerAdapter.addShadowLarge();
        }
    }

    /**
     * Adds an info entry to the drawer.
     *
     * @param text The title of the entry.
     * @param url  The second value of the entry.
     */
    protected final void addDrawerLink(final String text, final String url) {

        if (drawerAdapter != null) {

            drawerAdapter.addInfo(text, url);
        }
    }

    /**
     * Adds an error info entry to the drawer.
     *
     * @param text The title of the error.
     * @param url  The second value of the entry.
     */
    protected final void addDrawerAction(final String text, final String url) {

        if (drawerAdapter != null) {

            drawerAdapter.addErrorInfo(text, url);
        }
    }

    /**
     * Places a check next to the item locked to the {@link #checkedPosition}.
     */
    protected final void checkDrawerPosition() {

        if (drawerList != null) {

            drawerList.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * Swaps out the current drawer adapter with the {@link #drawerAdapter} newly set up.
     */
    protected final void swapDrawerAdapter() {

        // Nothing changes unless both a list and a pending adapter exist. The old adapter is
        // cleared before the new one is installed.
        if (drawerList != null && drawerAdapter != null) {

            final Adapter temp = drawerList.getAdapter();

            if (temp != null && temp instanceof DrawerAdapter) {

                ((DrawerAdapter) temp).clear();
            }

            drawerList.setAdapter(drawerAdapter);
            // Dropping the pending reference makes further add calls do nothing until
            // clearDrawer starts a new adapter. checkedPosition is not adjusted to the new
            // entries.
            drawerAdapter = null;
        }
    }
}
