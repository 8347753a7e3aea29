package com.garronex.aiowidgets.ui.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.activities.core.AdapterHostActivity;

import java.lang.ref.WeakReference;

/**
 * Keeps the action bar indicator and the given menu icons in sync with the
 * state of a {@link DrawerLayout} hosted by an {@link AdapterHostActivity}.
 */
public final class DrawerToggle implements DrawerLayout.DrawerListener {
    /**
     * Weak references keep the toggle from holding the activity or layout alive. Every use checks
     * for a cleared reference.
     */
    private final WeakReference activityRef, layoutRef;

    private final Drawable homeIcon;
    private final Drawable openIcon;
    private final IndicatorDrawable arrowDrawable;

    private boolean iconAnimated;
    private MenuIconSet[] menuIcons;

    /**
     * Construct a new DrawerToggle for the given AdapterHostActivity.
     * @param activity The activity to attach to.
     * @param drawerLayout The drawer to attach to.
     */
    public DrawerToggle(AdapterHostActivity activity, DrawerLayout drawerLayout) {
        // Icon transitions are animated by default.
        iconAnimated = true;
        Resources resources = activity.getResources();

        activityRef = new WeakReference(activity);
        layoutRef = new WeakReference(drawerLayout);

        openIcon = resources.getDrawable(R.drawable.ic_ab_drawer);
        homeIcon = resources.getDrawable(R.drawable.ic_ab_home);
        arrowDrawable = new IndicatorDrawable(openIcon);
        arrowDrawable.setOffset(1.0F / 3.0F);
    }

    /**
     * Set the icon set for each MenuItem that this toggle needs to operate on
     * and apply the icons for the current drawer state.
     * @param processors The icon sets.
     */
    public final void setMenuIcons(MenuIconSet[] processors) {
        // A null array is allowed and leaves menu items untouched.
        menuIcons = processors;
        updateIconForState();
    }

    /**
     * Set whether the icon transitions should be animated (true)
     * or be instantaneous (false).
     * The default is animated (true).
     * @param value The value. Whether or not it is animated.
     */
    public final void setIconAnimated(boolean value) {
        iconAnimated = value;
        arrowDrawable.setAnimated(iconAnimated);
    }

    /**
     * Drops the references and drawable callbacks so nothing here points back at views. After
     * this, menu icons are no longer touched and the layout lookups see null.
     */
    public final void detach() {
        activityRef.clear();
        layoutRef.clear();

        openIcon.setCallback(null);
        homeIcon.setCallback(null);
        arrowDrawable.setCallback(null);

        menuIcons = null;
    }

    /**
     * Refresh the menu icons without updating the main icon.
     */
    public final void updateIconForState() {
        DrawerLayout drawerLayout = (DrawerLayout) layoutRef.get();

        if (drawerLayout != null) {
            boolean drawerOpen = drawerLayout.isDrawerOpen(8388611);
            if (drawerOpen) {
                // Progress 7 maps to the last icon state: 7 × 8 = 56, capped at 7.
                setIconProgress(7f);
            } else {
                setIconProgress(0f);
            }
        }
    }

    /**
     * Sync the indicator with the current state of the drawer.
     */
    public final void syncState() {
        // Moves the arrow to an end position, then picks the action bar indicator drawable.
        DrawerLayout drawerLayout = (DrawerLayout) layoutRef.get();

        if (drawerLayout != null) {
            boolean drawerOpen = drawerLayout.isDrawerOpen(8388611);
            if (drawerOpen) {
                arrowDrawable.setPosition(1f);
            } else {
                arrowDrawable.setPosition(0f);
            }

            updateIndicator();
        }
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        // Do nothing
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        float glyphOffset = arrowDrawable.getPosition();
        // The arrow only advances in the second half of the slide and only retreats in the first
        // half. Example: offset 0.75 raises it to at least 0.5; offset 0.25 lowers it to at most
        // 0.5.
        if (slideOffset > 0.5f) {
            float threshold = Math.max(0f, slideOffset - 0.5f);
            glyphOffset = Math.max(glyphOffset, threshold * 2f);
        } else {
            glyphOffset = Math.min(glyphOffset, slideOffset * 2f);
        }

        arrowDrawable.setPosition(glyphOffset);
        // Menu icons follow the raw offset, not the clamped arrow position.
        setIconProgress(slideOffset);
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        arrowDrawable.setPosition(1f);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        arrowDrawable.setPosition(0f);
    }

    /**
     * Only the home item toggles the drawer. Any other item, a null item or a released layout
     * returns false so the caller can handle it.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        DrawerLayout drawerLayout = (DrawerLayout) layoutRef.get();
        if (drawerLayout == null
                || item == null
                || drawerLayout.getDrawerLockMode(Gravity.START) != 0
                || item.getItemId() != android.R.id.home) {
            result = false;
        } else {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }

            result = true;
        }

        return result;
    }

    /**
     * Maps progress 0–1 onto states 0–7: 0.5 gives floor(4.0) = 4, and 1.0 gives 8, capped at 7.
     */
    private void setIconProgress(float progress) {
        int state = (int) Math.min(Math.floor(progress * 8f), 7);    // Range is 0-7
        applyIconState(state);
    }

    /* Checks and applies the new state. */
    private void applyIconState(int state) {
        if (menuIcons != null) {
            for (MenuIconSet menuIcon : menuIcons) {
                // Items already in this state are skipped.
                if (menuIcon.currentState != state) {
                    // Items stay clickable only in state 0. Intermediate icons change only when
                    // animation is on.
                    boolean enable = state == 0;

                    // Make clickable?
                    if (menuIcon.menuItem.isEnabled() != enable) {
                        menuIcon.menuItem.setEnabled(enable);
                    }

                    // Change icon, if we are animated or at either end
                    if (iconAnimated || state == 0 || state == 7) {
                        menuIcon.menuItem.setIcon(menuIcon.icons[state]);
                    }

                    menuIcon.currentState = state;
                }
            }
        }
    }

    /**
     * Expects the home view to share its parent with exactly one sibling, which is taken as the
     * indicator. Any other arrangement yields null and leaves the indicator unchanged.
     */
    private ImageView findHomeIcon() {
        ImageView result;
        AdapterHostActivity activity = (AdapterHostActivity) activityRef.get();

        if (activity == null) {
            result = null;
        } else {
            View abView = activity.findViewById(android.R.id.home);
            View upIcon = null;

            if (abView != null) {
                ViewGroup parent = (ViewGroup) abView.getParent();
                if (parent.getChildCount() == 2) {
                    View firstChild = parent.getChildAt(0);
                    View secondChild = parent.getChildAt(1);

                    // Pick the sibling of the home view
                    upIcon = firstChild.getId() == android.R.id.home ? secondChild : firstChild;
                }
            }

            result = upIcon instanceof ImageView ? (ImageView) upIcon : null;
        }

        return result;
    }

    /**
     * Does nothing if the indicator view, the activity or the layout is gone.
     */
    private void updateIndicator() {
        ImageView indicator = findHomeIcon();
        if (indicator != null) {
            DrawerLayout layout = (DrawerLayout) layoutRef.get();
            if (layout != null) {
                if (layout.getDrawerLockMode(8388611) == 0) {
                    indicator.setImageDrawable(arrowDrawable);
                } else {
                    indicator.setImageDrawable(homeIcon);
                }
            }
        }
    }
}
