/*
 * Immutable pair of an icon drawable resource id and a short type; LocationIconAdapter sets the
 * type to the icon's index.
 */
package com.garronex.aiowidgets.ui.adapters;

public final class IconEntry {
    private final int iconRes;
    public final int getIconRes() {
        return iconRes;
    }

    private final short type;
    public final short getType() {
        return type;
    }

    public IconEntry(int iconRes, short type) {
        this.iconRes = iconRes;
        this.type = type;
    }
}
