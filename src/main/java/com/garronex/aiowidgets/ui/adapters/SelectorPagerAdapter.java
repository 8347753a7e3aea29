/*
 * Pager adapter that lays eight daily forecasts out as two pages of four selectable columns and
 * tracks one selected index across them. An index maps to page index / 4 and column index % 4, so
 * index 6 is page 1, column 2. Taps come back through onItemSelected and are reported to the
 * IndexSelectListener as a flat index; the highlight itself moves only when setSelectedIndex is
 * called, which marks the new column and unmarks the old one.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.ui.views.OnSelectItemListener;
import com.garronex.aiowidgets.ui.views.SelectorItemView;

public final class SelectorPagerAdapter extends PagerAdapter implements OnSelectItemListener {

    /**
     * One live selector per page, null until instantiated and again after destroyItem or reset.
     */
    private final SelectorItemView[] selectors = new SelectorItemView[2];
    private String unitSuffix;
    private DailyWeather[] weathers;
    private IndexSelectListener listener;

    private int selectedIndex = -1;
    /**
     * Starts at -1 so the first setUnitStyle call always rebinds.
     */
    private int unitStyle = -1;

    @Override
    public final int getCount() {
        return selectors.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view != null && view instanceof SelectorItemView && view.equals(o);
    }

    public final SelectorPagerAdapter setUnitStyle(int unitStyle) {
        if (this.unitStyle != unitStyle) {
            this.unitStyle = unitStyle;

            if (weathers != null) {
                for (int i = 0; i < selectors.length; ++i) {
                    bindSelector(selectors[i], i);
                }
            }
        }
        return this;
    }

    public final SelectorPagerAdapter setData(DailyWeather[] dailies, String unitSuffix) {
        // The array is compared by reference and the suffix by value; every live page is rebound
        // only when either differs.
        if (this.weathers != dailies || !TextUtils.equals(unitSuffix, this.unitSuffix)) {
            this.weathers = dailies;
            this.unitSuffix = unitSuffix;

            for (int i = 0; i < selectors.length; ++i) {
                bindSelector(selectors[i], i);
            }
        }
        return this;
    }

    public final SelectorPagerAdapter setListener(IndexSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Updates the highlight only on pages that are live; a page created later picks up the
     * selection when instantiateItem runs.
     */
    public final void setSelectedIndex(int index) {
        if (this.selectedIndex != index) {
            int prev = this.selectedIndex;
            this.selectedIndex = index;

            int column = getColumn(this.selectedIndex);
            int page = computePage(this.selectedIndex, column);

            int prevColumn = getColumn(prev);
            int prevPage = computePage(prev, prevColumn);

            if (page >= 0 && page < selectors.length && selectors[page] != null) {
                selectors[page].setItemSelected(column, true);
            }
            if (prevPage >= 0 && prevPage < selectors.length && selectors[prevPage] != null) {
                selectors[prevPage].setItemSelected(prevColumn, false);
            }
        }
    }

    @Override
    public final void onItemSelected(SelectorItemView selector, int column) {
        for (int i = 0; i < selectors.length; ++i) {
            if (selector != null && selector.equals(selectors[i])) {
                // Converts the tapped page and column back to a flat index, so page 1 column 3
                // gives 7; a tap on the already selected index is not reported.
                int index = i * 4 + column;
                if (index != selectedIndex && listener != null) {
                    listener.onIndexSelected(index);
                }
            }
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final SelectorItemView item;
        if (position >= 0 && position < selectors.length) {
            // The tag lets an existing selector in the container be reused instead of adding a
            // duplicate for the same page.
            final String tag = "SELECTOR_PAGER_ITEM_" + Integer.toString(position);
            View v = container.findViewWithTag(tag);
            if (v == null) {
                item = new SelectorItemView(container.getContext());
            } else {
                item = (SelectorItemView) v;
            }
            selectors[position] = item;

            if (v == null) {
                item.setOnSelectItemListener(this);
                item.setTag(tag);
                container.addView(item);
            }

            bindSelector(item, position);

            int column = getColumn(selectedIndex);
            int page = computePage(selectedIndex, column);
            setSelectedIndex(this.selectedIndex);
            // Only the page holding the selection highlights that column; the other page clears
            // it.
            if (position == page) {
                item.setItemSelected(column, true);
            } else {
                item.setItemSelected(column, false);
            }
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object o) {
        if (position >= 0 && position < selectors.length) {
            if (o != null) {
                container.removeView((SelectorItemView) o);
            }
            if (selectors[position] != null) {
                selectors[position].release();
                selectors[position] = null;
            }
        }
    }

    public final void reset() {
        listener = null;

        for (int i = 0; i < selectors.length; ++i) {
            if (selectors[i] != null) {
                selectors[i].release();
                selectors[i] = null;
            }
        }
        weathers = null;
        selectedIndex = -1;
    }

    private void bindSelector(SelectorItemView item, int position) {
        if (item != null && position >= 0 && position < selectors.length) {
            // With no dailies or fewer than eight, all four columns are bound empty; otherwise
            // page p shows dailies 4p to 4p+3.
            if (weathers == null || weathers.length < 8) {
                for (int i = 0; i < 4; ++i) {
                    item.bind(null, i, null, -1);
                }
            } else {
                for (int i = 0; i < 4; ++i) {
                    item.bind(weathers[position * 4 + i], i, unitSuffix, unitStyle);
                }
            }
        }
    }

    private static int computePage(int index, int column) {
        return (index - column) / 4;
    }

    /**
     * Java's remainder keeps the sign, so the unset index -1 gives column -1, and computePage then
     * gives page 0.
     */
    private static int getColumn(int index) {
        return index % 4;
    }

    /**
     * Public form of the index-to-page mapping; index 5 gives page 1.
     */
    public static int getPageIndex(int index) {
        int column = SelectorPagerAdapter.getColumn(index);
        return computePage(index, column);
    }
}
