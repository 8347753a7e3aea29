/*
 * Renders one preview bitmap off the main thread and puts it into an ImageView, hiding a progress
 * bar once it arrives. The constructor holds the view, bar and provider only through weak
 * references. doInBackground hands the first request's base and page indexes to the provider, and
 * onPostExecute shows the result on the main thread. Each reference is cleared after its first
 * use. A bitmap that arrives after cancellation, or after its view has been collected, is recycled
 * instead of shown.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * Loads preview bitmaps on demand.
 *
 */
final class PreviewLoader
        extends AsyncTask<PreviewRequest, Void, Bitmap>
{
    private final WeakReference viewRef;
    private final WeakReference providerRef;
    private final WeakReference barRef;

    @Override
    protected final Bitmap doInBackground(final PreviewRequest... requests)
    {
        return this.loadBitmap(requests);
    }

    @Override
    protected final void onPostExecute(final Bitmap bitmap)
    {
        this.displayBitmap(bitmap);
    }

    public PreviewLoader(final ImageView view, final ProgressBar bar,
                         final BitmapProvider provider)
    {
        this.viewRef = new WeakReference(view);
        this.providerRef = new WeakReference(provider);
        this.barRef = new WeakReference(bar);
    }

    protected final Bitmap loadBitmap(final PreviewRequest... requests)
    {
        final BitmapProvider provider = (BitmapProvider) this.providerRef.get();
        if (provider == null) return null;

        this.providerRef.clear();
        // Only the first request is read; any further requests passed to execute are ignored.
        return provider.renderPreview(requests[0].getBaseIndex(), requests[0].getPageIndex());
    }

    protected final void displayBitmap(final Bitmap bitmap)
    {
        if (bitmap == null || this.isCancelled())
        {
            this.viewRef.clear();
            this.barRef.clear();
            if (bitmap != null) bitmap.recycle();
            return;
        }

        final ImageView view = (ImageView) this.viewRef.get();
        final ProgressBar bar = (ProgressBar) this.barRef.get();
        this.viewRef.clear();
        this.barRef.clear();
        if (view == null)
        {
            bitmap.recycle();
            return;
        }

        view.setImageBitmap(bitmap);
        if (bar != null) bar.setVisibility(View.INVISIBLE);
    }
}
