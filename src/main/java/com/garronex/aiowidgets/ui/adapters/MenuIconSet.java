/*
 * Holds a menu item, the eight drawables it shows as the drawer opens, and the index of the
 * drawable last applied. That index starts at -1, so the first state DrawerToggle applies always
 * differs from it. The drawables come from a typed array resource that must have exactly eight
 * entries, one for each state from 0 to 7.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public final class MenuIconSet {
    final MenuItem menuItem;
    final Drawable[] icons;
    int currentState = -1;

    public MenuIconSet(Resources res, MenuItem menuItem, int resId) {
        this.menuItem = menuItem;

        TypedArray array = res.obtainTypedArray(resId);
        if (array.length() != 8) {
            throw new IllegalArgumentException("<integer-array> resource must contains 8 entries!");
        }

        icons = new Drawable[] {
                array.getDrawable(0),
                array.getDrawable(1),
                array.getDrawable(2),
                array.getDrawable(3),
                array.getDrawable(4),
                array.getDrawable(5),
                array.getDrawable(6),
                array.getDrawable(7)
        };

        // Cleanup
        array.recycle();
    }
}
