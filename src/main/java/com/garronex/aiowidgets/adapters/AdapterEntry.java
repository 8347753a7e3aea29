/*
 * A plain, parcelable record for one adapter item: an id, four text fields (title, subtitle,
 * description, url), an int of flags and a width and height. Its setters return the same instance
 * so calls can be chained, and setSource fills all four text fields from an AdapterSource in one
 * call. The Parcel constructor must read fields in exactly the order writeToParcel writes them:
 * the long id, then a four-string array, then a three-int array.
 */
package com.garronex.aiowidgets.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdapterEntry implements Parcelable {

	public static final Parcelable.Creator<AdapterEntry> CREATOR = new AdapterEntryCreator();

	private long id;
	private String title;
	private String subtitle;
	private String description;
	private String url;
	private int flags;
	private short width;
	private short height;

	public AdapterEntry() {
	}

	public AdapterEntry(Parcel parcel) {
		id = parcel.readLong();
		// The array is sized to the four strings writeToParcel writes, and the slots follow its
		// order: title, description, url, subtitle.
		final String[] strings = new String[4];
		parcel.readStringArray(strings);
		title = strings[0];
		description = strings[1];
		url = strings[2];
		subtitle = strings[3];
		final int[] ints = new int[3];
		parcel.readIntArray(ints);
		flags = ints[0];
		// Width and height were written as ints widened from shorts, so narrowing them back loses
		// nothing.
		width = (short) ints[1];
		height = (short) ints[2];
	}

	public final long getId() {
		return id;
	}

	public final AdapterEntry setFlags(final int flags) {
		this.flags = flags;
		return this;
	}

	public final AdapterEntry setId(final long id) {
		this.id = id;
		return this;
	}

	/**
	 * A null source leaves the entry unchanged; the id, flags and size are never touched by this
	 * copy.
	 */
	public final AdapterEntry setSource(final AdapterSource source) {
		if (source != null) {
			url = source.getUrl();
			subtitle = source.getSubtitle();
			title = source.getTitle();
			description = source.getDescription();
		}
		return this;
	}

	public final AdapterEntry setUrl(final String input) {
		url = input;
		return this;
	}

	public final AdapterEntry setWidth(final short input) {
		width = input;
		return this;
	}

	public final AdapterEntry setTitle(final String input) {
		title = input;
		return this;
	}

	public final AdapterEntry setHeight(final short input) {
		height = input;
		return this;
	}

	public final String getUrl() {
		return url;
	}

	public final AdapterEntry setDescription(final String input) {
		description = input;
		return this;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final String getDescription() {
		return description;
	}

	public final int getFlags() {
		return flags;
	}

	public final short getWidth() {
		return width;
	}

	public final short getHeight() {
		return height;
	}

	@Override
	public final void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeLong(id);
		parcel.writeStringArray(new String[]{title, description, url, subtitle});
		// The flags parameter shadows the field, so this.flags is needed to write the entry's own
		// flags.
		parcel.writeIntArray(new int[]{this.flags, width, height});
	}

}
