/*
 * Holds the user's weather locations as AdapterEntry rows for a list, shows each with its label or
 * title, summary and icon, and records edits locally. Moves, renames and icon changes set the
 * changes flag, removals also queue the row id in deleted, and buildState packs entries and ids
 * into one bundle. Once the service has stored that bundle, markStored clears the queued ids and
 * flags the list as modified. saveState and restoreState carry entries, ids and all three flags
 * across recreation.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BundleParcelables;

import java.util.ArrayList;

/**
 * The saved weather locations in their order. Moves, renames, icon changes and deletions are kept
 * here until buildState hands them to the service (LIST and DELETED), so a cancel only has to
 * reload the list.
 */
public final class LocationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The theme's activated background, shown on the checked row while editing.
     */
    private final int checkedBackground;
    /**
     * Not final because restoreState replaces them.
     */
    private ArrayList entries;
    /**
     * Ids of the deleted entries that the service still has to remove.
     */
    private ArrayList deleted;
    /**
     * changes: edits not yet sent to the service. modified: the stored list was changed while this
     * adapter lived (an entry added or edits saved), so the widgets and the drawer need a refresh.
     */
    private boolean changes, modified, editing;

    @Override
    public Object getItem(int position) {
        // Same lookup as getEntry, so an invalid position gives null.
        return getEntry(position);
    }

    @Override
    public final int getCount() {
        return entries != null ? entries.size() : 0;
    }

    public final AdapterEntry getEntry(int position) {
        AdapterEntry entry;
        if (position < 0 || entries == null || position >= entries.size()) {
            entry = null;
        } else {
            // The list is untyped, so this cast relies on it holding only AdapterEntry objects, as
            // addEntry and restoreState put in.
            entry = (AdapterEntry) entries.get(position);
        }
        return entry;
    }

    /**
     * The id is the activelocs row id of the entry. Long.MIN_VALUE marks an invalid position.
     */
    @Override
    public final long getItemId(int position) {
        AdapterEntry entry = getEntry(position);
        return entry != null ? entry.getId() : Long.MIN_VALUE;
    }

    public LocationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        TypedValue value = new TypedValue();
        // resolveAttribute fills value and returns true when the theme defines the attribute;
        // otherwise 0, which setBackgroundResource treats as no background.
        checkedBackground = context.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, value, true)
                ? value.resourceId : 0;
        entries = new ArrayList();
        deleted = new ArrayList();
    }

    /**
     * A label set by the user replaces the title, and its hint then replaces the summary, as in
     * the drawer. The checked row is highlighted only while editing.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView title = null, summary = null;
        ImageView icon = null;

        if (convertView == null) {
            // Views are looked up once per new row and kept as tags keyed by their own ids; a
            // recycled row reuses them.
            convertView = inflater.inflate(R.layout.list_weather_addresses_entry, parent, false);
        } else {
            title = (TextView) convertView.getTag(R.id.list_title);
            summary = (TextView) convertView.getTag(R.id.list_summary);
            icon = (ImageView) convertView.getTag(R.id.list_icon);
        }

        if (title == null) {
            title = (TextView) convertView.findViewById(R.id.list_title);
            convertView.setTag(R.id.list_title, title);
        }

        if (summary == null) {
            summary = (TextView) convertView.findViewById(R.id.list_summary);
            convertView.setTag(R.id.list_summary, summary);
        }

        if (icon == null) {
            icon = (ImageView) convertView.findViewById(R.id.list_icon);
            convertView.setTag(R.id.list_icon, icon);
        }

        AdapterEntry entry = getEntry(position);
        // An invalid position leaves a recycled row's old texts and icon in place.
        if (entry != null) {
            String label = entry.getLabel();
            String text;
            // For example, an entry labelled Home shows Home with its hint; without a label it
            // shows its title and summary.
            if (TextUtils.isEmpty(label)) {
                title.setText(entry.getTitle());
                text = entry.getSummary();
            } else {
                title.setText(label);
                text = entry.getHint();
            }
            summary.setText(text);
            // An empty line is hidden so the title sits alone.
            summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            icon.setImageResource(entry.getIconRes());
        }
        // Set on every row while editing and cleared with 0 otherwise, so a recycled row never
        // keeps it after editing ends.
        convertView.setBackgroundResource(editing ? checkedBackground : 0);

        return convertView;
    }

    public final void addEntry(AdapterEntry entry) {
        // Null entries are ignored; adding sets neither changes nor modified.
        if (entries != null && entry != null) {
            entries.add(entry);
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the entry at position one place up when it can. For example, with 4 entries position
     * 0 stays and position 3 goes to 2.
     */
    public final boolean canMoveUp(int position) {
        if (position <= 0 || position >= getCount()) {
            return false;
        }
        // Remove, then insert one place earlier: [A, B, C] with position 2 becomes [A, C, B].
        entries.add(position - 1, entries.remove(position));
        changes = true;
        notifyDataSetChanged();
        return true;
    }

    public final boolean canMoveDown(int position) {
        // The last position can't move down: with 4 entries position 3 gives false, while position
        // 1 moves to 2.
        if (position < 0 || position >= getCount() - 1) {
            return false;
        }
        entries.add(position + 1, entries.remove(position));
        changes = true;
        notifyDataSetChanged();
        return true;
    }

    /**
     * Returns the removed entry, or null for an invalid position. Its id is kept for DELETED.
     */
    public final AdapterEntry removeEntry(int position) {
        AdapterEntry entry = getEntry(position);
        if (entry != null) {
            // Removed by index; the id added next stays queued until markStored, restoreState or
            // release clears deleted.
            entries.remove(position);
            deleted.add(entry.getId());
            changes = true;
            notifyDataSetChanged();
        }
        return entry;
    }

    public final void renameEntry(int position, String label) {
        AdapterEntry entry = getEntry(position);
        if (entry != null) {
            // A null or empty label makes getView fall back to the title and summary again.
            entry.setLabel(label);
            changes = true;
            notifyDataSetChanged();
        }
    }

    /**
     * The icon's type becomes the entry's flags, which the service stores as the row type.
     */
    public final void setEntryIcon(int position, IconEntry icon) {
        AdapterEntry entry = getEntry(position);
        if (entry != null && icon != null) {
            // setFlags returns the entry, letting the icon resource be set in the same chain.
            entry.setFlags(icon.getType()).setIconRes(icon.getIconRes());
            changes = true;
            notifyDataSetChanged();
        }
    }

    public final boolean hasGpsEntry() {
        for (int i = 0, count = getCount(); i < count; ++i) {
            // Flags -1 marks the GPS entry; the first one found ends the search.
            if (((AdapterEntry) entries.get(i)).getFlags() == -1) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasChanges() {
        return changes;
    }

    public final boolean wasModified() {
        return modified;
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        // Redraws every row so the background changes at once.
        notifyDataSetChanged();
    }

    /**
     * Called once the service holds the list: the pending edits are forgotten, and the stored
     * list counts as modified.
     */
    public final void markStored() {
        // entries stay as they are; only the queued ids and the changes flag reset.
        deleted.clear();
        changes = false;
        modified = true;
    }

    /**
     * The request bundle of AioService category 2 type 5: the list in its new order and the ids
     * to delete.
     */
    public final Bundle buildState() {
        Bundle state = new Bundle();
        long[] ids = new long[deleted.size()];
        for (int i = 0; i < ids.length; ++i) {
            // Unboxes the Long ids queued by removeEntry into the array the bundle takes.
            ids[i] = (Long) deleted.get(i);
        }
        // The bundle expects Parcelable elements, which restoreState reads back as AdapterEntry.
        state.putParcelableArrayList("LIST", entries);
        state.putLongArray("DELETED", ids);
        return state;
    }

    /**
     * The keys must match those read in restoreState.
     */
    public final void saveState(Bundle outState) {
        if (outState != null) {
            // Reuses buildState, so the saved bundle carries LIST and DELETED as well as the three
            // flags.
            Bundle state = buildState();
            state.putBoolean("CHANGES", changes);
            state.putBoolean("MODIFIED", modified);
            state.putBoolean("EDITING", editing);
            // Nested under one key so the adapter's keys can't clash with the caller's own.
            outState.putBundle("LocationAdapter.STATE", state);
        }
    }

    /**
     * Replaces the whole state. A bundle without it keeps the current entries.
     */
    public final void restoreState(Bundle savedState) {
        // A null bundle, or one without the nested state, leaves everything unchanged.
        Bundle state = savedState == null ? null : savedState.getBundle("LocationAdapter.STATE");
        if (state != null) {
            ArrayList list = BundleParcelables.getParcelableArrayListFromBundle(state, "LIST", AdapterEntry.class);
            // A missing list gives an empty one, so entries is never null.
            entries = list != null ? list : new ArrayList();
            // Cleared before refilling, so ids already queued aren't doubled.
            deleted.clear();
            long[] ids = state.getLongArray("DELETED");
            if (ids != null) {
                for (long id : ids) {
                    deleted.add(id);
                }
            }
            // getBoolean gives false for an absent key.
            changes = state.getBoolean("CHANGES");
            modified = state.getBoolean("MODIFIED");
            editing = state.getBoolean("EDITING");
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the data but keeps the changes, modified and editing flags.
     */
    public final void release() {
        entries.clear();
        deleted.clear();
        notifyDataSetChanged();
    }
}
