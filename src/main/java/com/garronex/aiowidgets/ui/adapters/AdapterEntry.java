/*
 * Holds the id, four texts, an icon resource, a row type and flags for one list row, and writes
 * them to and reads them from a Parcel so lists of rows can be kept in a Bundle. Most setters
 * return the entry so calls can be chained, and fillFrom copies the four texts from a TextSource.
 * The Parcel layout is a long, then a four-string array, then a three-int array, and the Parcel
 * constructor must read them in the same order that writeToParcel writes them.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdapterEntry implements Parcelable {
    private long id;
    public final long getId() {
        return id;
    }
    public final AdapterEntry setId(long newId) {
        id = newId;
        return this;
    }

    /**
     * The texts form two pairs, title with summary and label with hint; DrawerAdapter shows the
     * label in place of the title when one is set.
     */
    private String label, title, hint, summary;

    public final String getLabel() {
        return label;
    }
    public final void setLabel(String value) {
        label = value;
    }

    public final String getTitle() {
        return title;
    }
    public final AdapterEntry setTitle(String value) {
        title = value;
        return this;
    }

    public final String getHint() {
        return hint;
    }

    public final String getSummary() {
        return summary;
    }
    public final AdapterEntry setSummary(String value) {
        summary = value;
        return this;
    }

    private int iconRes;
    public final int getIconRes() {
        return iconRes;
    }
    public final AdapterEntry setIconRes(int value) {
        iconRes = value;
        return this;
    }

    private short type, flags;
    public final short getType() {
        return type;
    }
    public final AdapterEntry setType(short value) {
        type = value;
        return this;
    }

    public final short getFlags() {
        return flags;
    }
    public final AdapterEntry setFlags(short value) {
        flags = value;
        return this;
    }

    public AdapterEntry() { }

    /**
     * A null Parcel leaves every field at its default of zero or null.
     */
    public AdapterEntry(Parcel source) {
        if (source != null) {
            this.id = source.readLong();

            // Read strings (title, summary, label, hint)
            String[] text = new String[4];
            // readStringArray fills an array that must have the same length as the one written, so
            // adding a text field means changing both sides.
            source.readStringArray(text);
            title = text[0];
            summary = text[1];
            label = text[2];
            hint = text[3];

            // Read types (iconRes, type, flags)
            int[] types = new int[3];
            source.readIntArray(types);
            iconRes = types[0];
            // type and flags travel as ints and are narrowed back to short; they were widened from
            // short on write, so no value is lost.
            type = (short) types[1];
            flags = (short) types[2];
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeLong(id);
            // The order title, summary, label, hint differs from the field order and must match
            // the indexes read in the Parcel constructor.
            dest.writeStringArray(new String[] {
                    title,
                    summary,
                    label,
                    hint
            });
            dest.writeIntArray(new int[] {
                    iconRes,
                    type,
                    this.flags
            });
        }
    }

    /**
     * Overwrites all four texts with the source's values, nulls included; a null source leaves the
     * entry unchanged.
     */
    public final AdapterEntry fillFrom(TextSource source) {
        if (source != null) {
            label = source.getLabel();
            hint = source.getHint();
            title = source.getTitle();
            summary = source.getSummary();
        }

        return this;
    }

    /**
     * Parcel and Bundle use this field to rebuild entries through EntryCreator.
     */
    public static final Parcelable.Creator CREATOR = new EntryCreator();
}
