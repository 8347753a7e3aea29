/*
 * Backs a navigation drawer list made of AdapterEntry rows, each with a short type code from 0 to
 * 8 that selects its layout: 0 header, 1 simple entry, 2 entry with a second line, 3 icon action,
 * 4 divider, 5 and 6 small and large shadow, 7 info and 8 error info. The add methods append rows
 * and set their type, and getView dispatches on that type to one inflate helper per layout.
 * getItemViewType returns the same code, so the list hands each helper recycled views of its own
 * layout. saveState and restoreState keep the whole list in a Bundle, which works because
 * AdapterEntry is Parcelable.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.ui.views.AioTextView;

import java.util.ArrayList;

/** Holds data for the navigation drawer. */
public final class DrawerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Not final because restoreState swaps in the list read from a Bundle; most methods check it
     * for null before use.
     */
    private ArrayList entries;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    public final AdapterEntry getEntry(int position) {
        AdapterEntry entry;
        // Gives null for a negative or too-large position or when there is no list; getView turns
        // a null entry into a small shadow row.
        if (position < 0 || entries == null || position >= entries.size()) {
            entry = null;
        } else {
            entry = (AdapterEntry) entries.get(position);
        }
        return entry;
    }

    @Override
    public final long getItemId(int position) {
        // Returns the entry's own id, which is set by addIconEntry or by the caller on entries
        // passed to addEntry; other rows keep the default 0. Positions outside the list give
        // Long.MIN_VALUE.
        return position >= 0 && entries != null && position < entries.size() ?
                ((AdapterEntry) entries.get(position)).getId() :
                Long.MIN_VALUE;
    }

    @Override
    public final int getViewTypeCount() {
        // Nine view types match the type codes 0 to 8; every code getItemViewType returns must
        // stay below this count for the list to recycle views by type.
        return 9;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions outside the list report type 0, the header type.
        return position >= 0 && entries != null && position < entries.size() ?
                ((AdapterEntry) entries.get(position)).getType() :
                0;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // False because headers, dividers, shadows and info rows are not clickable; isEnabled
        // decides per row.
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        boolean result = false;

        // Only types 1, 2 and 3, the simple entry, the entry with a second line and the icon
        // action, are clickable. This lookup indexes the list directly, so the position must be
        // within it.
        switch (((AdapterEntry) entries.get(position)).getType()) {
            case 1:
            case 2:
            case 3:
                result = true;
                break;
        }

        return result;
    }

    public DrawerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        entries = new ArrayList();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AdapterEntry entry = getEntry(position);
        View view;

        // A missing entry still gets a view, the small shadow layout, so the list always receives
        // something to show.
        if (entry == null) {
            view = inflateShadow(convertView, parent, false);
        } else {
            switch (entry.getType()) {
                case 0:
                    view = inflateHeader(convertView, parent, entry);
                    break;
                case 1:
                    view = inflateSimpleEntry(convertView, parent, entry);
                    break;
                case 2:
                    view = inflateAdvancedEntry(convertView, parent, entry);
                    break;
                case 3:
                    view = inflateAction(convertView, parent, entry);
                    break;
                case 4:
                    view = inflateDivider(convertView, parent);
                    break;
                case 5:
                    view = inflateShadow(convertView, parent, false);
                    break;
                case 6:
                    view = inflateShadow(convertView, parent, true);
                    break;
                case 7:
                    view = inflateInfo(convertView, parent, entry, false);
                    break;
                case 8:
                    view = inflateInfo(convertView, parent, entry, true);
                    break;
                // Unknown type codes fall back to the small shadow, the same as a missing entry.
                default:
                    view = inflateShadow(convertView, parent, false);
                    break;
            }
        }

        return view;
    }

    /**
     * Stores the whole list under the key DrawerAdapter.LIST; this relies on every element being a
     * Parcelable AdapterEntry.
     */
    public final void saveState(Bundle outState) {
        if (outState != null && entries != null) {
            outState.putParcelableArrayList("DrawerAdapter.LIST", entries);
        }
    }

    /**
     * Replaces the list with the one stored by saveState under the same key, read through
     * BundleParcelables with AdapterEntry as the element class. It does not notify observers, so
     * callers refresh the list themselves.
     */
    public final void restoreState(Bundle savedState) {
        if (savedState != null) {
            entries = BundleParcelables.getParcelableArrayListFromBundle(
                    savedState,
                    "DrawerAdapter.LIST",
                    AdapterEntry.class);
        }
    }

    /**
     * A header shows only its title and is not clickable.
     */
    public final void addHeader(String title) {
        if (entries != null) {
            entries.add(new AdapterEntry()
                    .setType((short) 0)
                    .setTitle(title));
        }
    }

    /**
     * Chooses the type from the second line the row would show: with a label present that line is
     * the hint, otherwise it is the summary. An empty second line gives type 1, any other gives
     * type 2. Example: label "Home" with an empty hint gives type 1 even when a summary is set.
     * The given entry itself is changed and stored.
     */
    public final void addEntry(AdapterEntry entry) {
        if (entries != null) {
            boolean usesLabels = !TextUtils.isEmpty(entry.getLabel());
            String summary = usesLabels ? entry.getHint() : entry.getSummary();
            if (TextUtils.isEmpty(summary)) {
                entries.add(entry.setType((short) 1));
            } else {
                entries.add(entry.setType((short) 2));
            }
        }
    }

    /**
     * Icon actions carry an id, which getItemId returns for this row.
     */
    public final void addIconEntry(String title, int iconRes, long id) {
        if (entries != null) {
            entries.add(new AdapterEntry().
                    setType((short) 3).
                    setTitle(title).
                    setIconRes(iconRes).
                    setId(id));
        }
    }

    /**
     * Dividers and shadows carry no text; only their type code matters.
     */
    public final void addDivider() {
        if (entries != null) {
            entries.add(new AdapterEntry().setType((short) 4));
        }
    }

    public final void addShadow() {
        if (entries != null) {
            entries.add(new AdapterEntry().setType((short) 5));
        }
    }

    public final void addShadowLarge() {
        if (entries != null) {
            entries.add(new AdapterEntry().setType((short) 6));
        }
    }

    public final void addInfo(String title, String summary) {
        if (entries != null) {
            entries.add(new AdapterEntry().
                    setType((short) 7).
                    setTitle(title).
                    setSummary(summary));
        }
    }

    /**
     * Same texts as addInfo, but type 8 draws the title in the error style.
     */
    public final void addErrorInfo(String title, String summary) {
        if (entries != null) {
            entries.add(new AdapterEntry().
                    setType((short) 8).
                    setTitle(title).
                    setSummary(summary));
        }
    }

    /**
     * Empties the list without notifying observers.
     */
    public final void clear() {
        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * Each inflate helper takes a recycled view of its own type, inflates the layout when there is
     * none, and keeps child views as tags keyed by their ids so later binds skip findViewById.
     */
    private View inflateHeader(View convertView, ViewGroup parent, AdapterEntry entry) {
        AioTextView title = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_header, parent, false);
        } else {
            title = (AioTextView) convertView.getTag(R.id.drawer_title);
        }

        if (title == null) {
            title = (AioTextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(R.id.drawer_title, title);
        }

        title.setText(entry.getTitle());

        return convertView;
    }

    private View inflateSimpleEntry(View convertView, ViewGroup parent, AdapterEntry entry) {
        AioTextView title = null;
        ImageView icon = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_entry_simple, parent, false);
        } else {
            title = (AioTextView) convertView.getTag(R.id.drawer_title);
            icon = (ImageView) convertView.getTag(R.id.drawer_icon);
        }

        if (title == null) {
            title = (AioTextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(R.id.drawer_title, title);
        }

        if (icon == null) {
            icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            convertView.setTag(R.id.drawer_icon, icon);
        }

        // A label, when set, replaces the title, the same rule addEntry uses to choose the type.
        String label = entry.getLabel();
        if (TextUtils.isEmpty(label)) {
            title.setText(entry.getTitle());
        } else {
            title.setText(label);
        }

        icon.setImageResource(entry.getIconRes());

        return convertView;
    }

    private View inflateAdvancedEntry(View convertView, ViewGroup parent, AdapterEntry entry) {
        AioTextView title = null, summary = null;
        ImageView icon = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_entry_advanced, parent, false);
        } else {
            title = (AioTextView) convertView.getTag(R.id.drawer_title);
            summary = (AioTextView) convertView.getTag(R.id.drawer_summary);
            icon = (ImageView) convertView.getTag(R.id.drawer_icon);
        }

        if (title == null) {
            title = (AioTextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(R.id.drawer_title, title);
        }

        if (summary == null) {
            summary = (AioTextView) convertView.findViewById(R.id.drawer_summary);
            convertView.setTag(R.id.drawer_summary, summary);
        }

        if (icon == null) {
            icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            convertView.setTag(R.id.drawer_icon, icon);
        }

        // Texts are shown in pairs, label with hint or title with summary, the same pair addEntry
        // checked when it found this row has a second line.
        String label = entry.getLabel();
        if (TextUtils.isEmpty(label)) {
            title.setText(entry.getTitle());
            summary.setText(entry.getSummary());
        } else {
            title.setText(label);
            summary.setText(entry.getHint());
        }

        icon.setImageResource(entry.getIconRes());

        return convertView;
    }

    private View inflateAction(View convertView, ViewGroup parent, AdapterEntry entry) {
        AioTextView title = null;
        ImageView icon = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_action, parent, false);
        } else {
            title = (AioTextView) convertView.getTag(R.id.drawer_title);
            icon = (ImageView) convertView.getTag(R.id.drawer_icon);
        }

        if (title == null) {
            title = (AioTextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(R.id.drawer_title, title);
        }

        if (icon == null) {
            icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            convertView.setTag(R.id.drawer_icon, icon);
        }

        title.setText(entry.getTitle());
        icon.setImageResource(entry.getIconRes());

        return convertView;
    }

    private View inflateDivider(View convertView, ViewGroup parent) {
        // Dividers and shadows have nothing to bind, so a recycled view is returned as it is.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_divider, parent, false);
        }

        return convertView;
    }

    private View inflateShadow(View convertView, ViewGroup parent, boolean large) {
        if (convertView == null) {
            // large picks the taller shadow layout; it only matters when a new view is inflated.
            if (large) {
                convertView = inflater.inflate(R.layout.drawer_shadow_large, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.drawer_shadow, parent, false);
            }
        }

        return convertView;
    }

    private View inflateInfo(View convertView, ViewGroup parent, AdapterEntry entry, boolean error) {
        AioTextView title = null, summary = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_info, parent, false);
        } else {
            title = (AioTextView) convertView.getTag(R.id.drawer_title);
            summary = (AioTextView) convertView.getTag(R.id.drawer_summary);
        }

        if (title == null) {
            title = (AioTextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(R.id.drawer_title, title);
        }

        if (summary == null) {
            summary = (AioTextView) convertView.findViewById(R.id.drawer_summary);
            convertView.setTag(R.id.drawer_summary, summary);
        }

        // Types 7 and 8 are separate view types, so a view styled for an error is only recycled
        // into another error row and the style does not need to be undone.
        if (error) {
            title.setTextAppearance(title.getContext(), R.style.Widget_Aio_Drawer_Error);
        }

        title.setText(entry.getTitle());
        summary.setText(entry.getSummary());

        return convertView;
    }
}
