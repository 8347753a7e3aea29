/*
 * Filters Parcelable lists and arrays down to the elements of a given runtime class, and returns
 * null for null or empty input.
 */
package com.garronex.aiowidgets.device;

import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;

final class ParcelableUtils {

	@SuppressWarnings("unused")
	public static ArrayList filterList(final ArrayList list, final Class type) {

		if (list == null || type == null) {
			return null;
		}

		final int count = list.size();
		if (count > 0) {
			final ArrayList results = new ArrayList(count);
			for (int i = 0; i < count; i++) {

				// Each element must be a Parcelable or this cast throws. Null and non-matching
				// elements are dropped, so the result can be shorter than the input.
				final Parcelable p = (Parcelable) list.get(i);
				if (p != null && type.isInstance(p)) {
					results.add(type.cast(p));
				}
			}

			return results;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unused")
	public static Parcelable[] filterArray(final Parcelable[] list, final Class type) {

		if (list == null || type == null) {
			return null;
		}

		final int count = list.length;
		if (count > 0) {
			// The result keeps the input's length and uses type as its element type, and
			// non-matching slots stay null, so [A, B, A] filtered for A gives [A, null, A].
			final Parcelable[] results = (Parcelable[]) Array.newInstance(type, count);
			for (int i = 0; i < count; i++) {

				final Parcelable p = list[i];
				if (p != null && type.isInstance(p)) {
					Array.set(results, i, type.cast(p));
				}
			}

			return results;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unused")
	public static Parcelable castParcelable(final Parcelable item, final Class type) {

		if (item != null && type.isInstance(item)) {
			return (Parcelable) type.cast(item);
		} else {
			return null;
		}
	}

}
