/*
 * Immutable pair of a base index and a page index that carries one preview request from
 * PreviewPagerAdapter to PreviewLoader, which passes both to the BitmapProvider.
 */
package com.garronex.aiowidgets.ui.adapters;

/**
 * Class for bitmap requests.
 *
 */
final class PreviewRequest
{
    private final int baseIndex;
    private final int pageIndex;

    public final int getPageIndex()
    {
        return this.pageIndex;
    }

    public final int getBaseIndex()
    {
        return this.baseIndex;
    }

    private PreviewRequest(int baseIndex, int pageIndex)
    {
        this.baseIndex = baseIndex;
        this.pageIndex = pageIndex;
    }

    public static PreviewRequest create(int baseIndex, int pageIndex)
    {
        return new PreviewRequest(baseIndex, pageIndex);
    }
}
