/*
 * Supplies the pages of a view pager that shows widget previews, one inflated layout per position,
 * and fills each page's image asynchronously through PreviewLoader using a shared BitmapProvider.
 * setPageRange fixes how many pages exist and which base index every request carries.
 * instantiateItem reuses a page already in the container, found by its tag, or inflates a new one,
 * then starts loading. cacheBitmap lets a bitmap shown on one page be handed to a later position,
 * so loadPreview shows it at once instead of rendering it again. release drops the provider,
 * empties all pages and recycles any cached bitmap.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garronex.aiowidgets.R;

/**
 * Pager adapter for App Widget previews.
 *
 */
public final class PreviewPagerAdapter
        extends PagerAdapter
{
    /**
     * Holds the page layout for each position. Its length of 32 caps the page count, and
     * finishUpdate empties the slots at or beyond pageCount.
     */
    private final RelativeLayout[] pages = new RelativeLayout[32];
    private BitmapProvider bitmapProvider;
    private int pageCount;
    private int baseIndex;
    private Bitmap cachedBitmap;
    /**
     * -1 means no cached bitmap is waiting; otherwise this is the position that may consume
     * cachedBitmap.
     */
    private int cachedIndex = -1;

    public final void setPageRange(final int baseIndex, final int pageCount)
    {
        // Counts above the array length are clamped, so a request for 40 pages yields 32.
        if (pageCount > pages.length) this.pageCount = pages.length;
        else this.pageCount = pageCount;

        this.baseIndex = baseIndex;
    }

    @Override
    public final int getCount()
    {
        return this.pageCount;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object)
    {
        return (view != null && view instanceof RelativeLayout &&
                view.equals(object));
    }

    @Override
    public final void finishUpdate(final ViewGroup container)
    {
        if (container == null) return;
        final int count = this.pageCount;
        // With a count of 32 there are no trailing slots to trim, so nothing is done.
        if (count < 0 || count >= this.pages.length) return;

        RelativeLayout view;

        // Pages left over after the count shrank are removed from the container and their children
        // detached.
        for (int i = count; i < this.pages.length; i++)
        {
            view = this.pages[i];
            if (view != null)
            {
                container.removeView(view);
                view.removeAllViews();
                this.pages[i] = null;
            }
        }
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position)
    {
        RelativeLayout preview = null;

        if (position >= 0 && position < this.pageCount)
        {
            // The tag lets a page already present in the container for this position be found and
            // reused rather than inflated again.
            final String tag = "AWS_PI_" + Integer.toString(position);
            View found = container.findViewWithTag(tag);
            this.pages[position] = (preview = found == null ?
                    (RelativeLayout) RelativeLayout.inflate(container.getContext(),
                            R.layout.activity_appwidgets_settings_item, null) :
                    (RelativeLayout) found);
            if (found == null)
            {
                preview.setTag(tag);
                container.addView(preview);
            }

            this.loadPreview(preview, this.baseIndex, position);
        }

        // Returns null for out-of-range positions, which isViewFromObject then matches to no view.
        return preview;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object view)
    {
        if (position < 0 || position >= this.pages.length) return;

        if (view != null) container.removeView((RelativeLayout) view);

        if (this.pages[position] != null)
        {
            this.pages[position].removeAllViews();
            this.pages[position] = null;
        }
    }

    public final void release()
    {
        this.bitmapProvider = null;

        for (int i = 0, j = this.pages.length; i < j; i++)
        {
            if (this.pages[i] != null)
            {
                this.pages[i].removeAllViews();
                this.pages[i] = null;
            }
        }

        this.cachedIndex = -1;
        if (this.cachedBitmap != null)
        {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    public final PreviewPagerAdapter setBitmapProvider(final BitmapProvider bitmapProvider)
    {
        this.bitmapProvider = bitmapProvider;
        return this;
    }

    public final PreviewPagerAdapter cacheBitmap(final int position, final int nextIndex)
    {
        if (position < 0 || this.pages.length <= position) return this;

        final RelativeLayout holder = this.pages[position];
        if (holder == null) return this;

        final ImageView previewReceiver = (ImageView) holder.findViewById(R.id.widget_preview);
        if (previewReceiver == null) return this;

        final Drawable previewDrawable = previewReceiver.getDrawable();
        // The bitmap instance itself is kept, so the same object stays on the source page while it
        // waits for position nextIndex.
        if (previewDrawable != null && previewDrawable instanceof BitmapDrawable)
        {
            this.cachedBitmap = ((BitmapDrawable) previewDrawable).getBitmap();
            this.cachedIndex = nextIndex;
        }

        return this;
    }

    private void loadPreview(final RelativeLayout holder, final int baseIndex, final int position)
    {
        if (holder == null || position < 0 || position >= this.pageCount) return;
        if (this.bitmapProvider == null) return;

        final ImageView previewReceiver = (ImageView) holder.findViewById(R.id.widget_preview);
        final ProgressBar loadingIndicator = (ProgressBar) holder.findViewById(R.id.widget_loading);
        if (previewReceiver == null) return;

        // A cached bitmap is used once: it is shown and then forgotten, so the next load for this
        // position renders anew.
        if (this.cachedIndex == position && this.cachedBitmap != null)
        {
            previewReceiver.setImageBitmap(this.cachedBitmap);
            this.cachedBitmap = null;
            this.cachedIndex = -1;
        }
        else
        {
            if (loadingIndicator != null) loadingIndicator.setVisibility(View.VISIBLE);
            // The thread pool lets several pages render at once rather than queueing behind each
            // other on the serial executor.
            new PreviewLoader(previewReceiver, loadingIndicator, this.bitmapProvider).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            PreviewRequest.create(baseIndex, position));
        }
    }
}
