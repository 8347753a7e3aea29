/*
 * Builds a yes/no AlertDialog with an optional icon, title and message. On yes it passes the
 * stored type and query back to the AddressListener so the caller can repeat its request. Setter
 * values are saved in onSaveInstanceState and restored in onCreateDialog. If the icon resource is
 * an AnimationDrawable and icon animations are on in DisplayPreferences, the animation runs
 * between onStart and onStop. onCreateDialog runs before onStart, so the flag and the drawable are
 * ready by then.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.DisplayPreferences;

/**
 * Asks whether a failed request should be tried again.
 *
 */
public final class RetryDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    /**
     * Opaque to the dialog, like the query. Both are passed back through onRetry.
     */
    private int type;
    private String query;
    private int titleRes;
    private int messageRes;
    private int iconRes;
    /**
     * Set in onCreateDialog and never saved, so it is worked out again from the drawable and the
     * preference on each recreation.
     */
    private boolean animates;
    /**
     * Holds the same drawable instance the dialog shows, so start and stop act on the visible
     * icon.
     */
    private AnimationDrawable iconAnimation;
    private AddressListener listener;

    public final RetryDialog setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
        return this;
    }

    public final RetryDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final RetryDialog setMessageRes(final int messageRes)
    {
        this.messageRes = messageRes;
        return this;
    }

    public final RetryDialog setType(final int type)
    {
        this.type = type;
        return this;
    }

    public final RetryDialog setQuery(final String query)
    {
        this.query = query;
        return this;
    }

    public final RetryDialog setListener(final AddressListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The listener is dropped with the view and set again by the host after recreation.
        this.listener = null;
        // Clearing the callback unlinks the drawable from the view it drew into once that view is
        // gone.
        if (this.iconAnimation != null)
        {
            this.iconAnimation.setCallback(null);
            this.iconAnimation = null;
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle)
    {
        if (bundle != null)
        {
            this.titleRes = bundle.getInt("AioRetryDialog.TITLE", 0);
            this.messageRes = bundle.getInt("AioRetryDialog.MESSAGE", 0);
            this.iconRes = bundle.getInt("AioRetryDialog.ICON", 0);
            this.type = bundle.getInt("AioRetryDialog.TYPE", 0);
            this.query = bundle.getString("AioRetryDialog.QUERY");
        }

        final Context context = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);
        if (this.iconRes > 0)
        {
            final Drawable icon = context.getResources().getDrawable(this.iconRes);
            // An AnimationDrawable is passed as the instance so it can be started later; any other
            // drawable is set by its resource id.
            if (icon instanceof AnimationDrawable)
            {
                this.iconAnimation = (AnimationDrawable) icon;
                builder.setIcon(this.iconAnimation);
            }
            else builder.setIcon(this.iconRes);
        }
        // False for a static icon or when the preference is off; an animated icon with animations
        // disabled is shown but never started.
        this.animates = this.iconAnimation != null && DisplayPreferences.isIconAnimationsEnabled(context);

        if (this.titleRes > 0) builder.setTitle(this.titleRes);
        if (this.messageRes > 0) builder.setMessage(this.messageRes);

        builder.setNegativeButton(R.string.no, this);
        builder.setPositiveButton(R.string.yes, this);

        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioRetryDialog.TITLE", this.titleRes);
        bundle.putInt("AioRetryDialog.MESSAGE", this.messageRes);
        bundle.putInt("AioRetryDialog.ICON", this.iconRes);
        bundle.putInt("AioRetryDialog.TYPE", this.type);
        bundle.putString("AioRetryDialog.QUERY", this.query);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // onStart follows onCreateDialog, so iconAnimation is set whenever animates is true.
        if (this.animates) this.iconAnimation.start();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Stopping here keeps the animation from running while the dialog is hidden.
        if (this.animates) this.iconAnimation.stop();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Only the positive button retries. No, or a cancel, calls nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && this.listener != null)
            this.listener.onRetry(this.type, this.query);
    }
}
