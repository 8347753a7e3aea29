/*
 * Wraps an icon without insets and draws it shifted left in proportion to the drawer's open
 * position; each setter stores a value and invalidates so the next draw uses it.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * The drawer indicator of DrawerToggle: the wrapped icon slides left by offset × width × position,
 * position running from 0 (drawer closed) to 1 (open). When not animated it shows only the two end
 * positions.
 */
final class IndicatorDrawable extends InsetDrawable {

    private float position;
    private float offset;
    private boolean animated = true;

    IndicatorDrawable(final Drawable wrapped) {
        super(wrapped, 0);
    }

    final void setOffset(final float offset) {
        this.offset = offset;
        invalidateSelf();
    }

    final void setAnimated(final boolean animated) {
        this.animated = animated;
        invalidateSelf();
    }

    final void setPosition(final float position) {
        this.position = position;
        invalidateSelf();
    }

    final float getPosition() {
        return position;
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Not animated, Math.round snaps to 0 or 1: 0.4 draws as closed, 0.5 as open.
        final float shown = animated ? position : Math.round(position);
        // Saved and restored around the draw so the translation doesn't affect later drawing on
        // the canvas.
        canvas.save();
        // For offset 0.5, width 48 px and position 1 the icon moves 24 px left.
        canvas.translate(-offset * getBounds().width() * shown, 0);
        super.draw(canvas);
        canvas.restore();
    }
}
