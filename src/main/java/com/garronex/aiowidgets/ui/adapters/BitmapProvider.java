package com.garronex.aiowidgets.ui.adapters;

import android.graphics.Bitmap;

/**
 * Interface for a supplier of Bitmaps.
 *
 */
public interface BitmapProvider
{
    /**
     * Renders and returns a preview bitmap.
     *
     * @param baseId the base index
     * @param index the preview index
     * @return the Bitmap thereby produced
     */
    Bitmap renderPreview(final int baseId, final int index);
}
