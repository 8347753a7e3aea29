/*
 * Declares an empty package-private class that has no members.
 */
package com.garronex.aiowidgets.data.objects;

class LocationEntryMarker {
}
