/*
 * Asks a yes/no question built from title, message and icon resource ids. When Yes is pressed, it
 * passes the integer given to setType back to a ConfirmListener. Setters are chained before
 * showing. The ids and type go into the bundle on save and are read back on recreation, while the
 * listener is not saved and is dropped in onDestroyView. Only the Yes button produces a callback;
 * No, back and a touch outside just close the dialog.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.DisplayPreferences;

/**
 * Yes/no confirmation dialog.
 *
 */
public final class ConfirmDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    /**
     * An opaque value from the caller, returned unchanged in onConfirmed so that one listener can
     * tell several confirm dialogs apart.
     */
    private int type;
    private int titleRes;
    private int messageRes;
    private int iconRes;
    private boolean animates;
    private AnimationDrawable iconAnimation;
    private ConfirmListener listener;

    public final ConfirmDialog setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
        return this;
    }

    public final ConfirmDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final ConfirmDialog setMessageRes(final int messageRes)
    {
        this.messageRes = messageRes;
        return this;
    }

    public final ConfirmDialog setType(final int type)
    {
        this.type = type;
        return this;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        this.listener = null;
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
            this.titleRes = bundle.getInt("AioConfirmDialog.TITLE", 0);
            this.messageRes = bundle.getInt("AioConfirmDialog.MESSAGE", 0);
            this.iconRes = bundle.getInt("AioConfirmDialog.ICON", 0);
            this.type = bundle.getInt("AioConfirmDialog.TYPE", 0);
        }

        final Context context;
        // Returns null if the fragment has no activity or no resources are available.
        if ((context = this.getActivity()) == null) return null;

        final Resources res;
        if ((res = context.getResources()) == null) return null;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);
        Drawable icon;
        if (this.iconRes > 0)
        {
            icon = res.getDrawable(this.iconRes);
            if (icon instanceof AnimationDrawable)
            {
                this.iconAnimation = (AnimationDrawable) icon;
                builder.setIcon(this.iconAnimation);
            }
            else builder.setIcon(this.iconRes);
        }
        // Animation stays off when the icon is static or icon animations are disabled in display
        // preferences.
        this.animates = this.iconAnimation != null && DisplayPreferences.isIconAnimationsEnabled(context);

        if (this.titleRes > 0) builder.setTitle(this.titleRes);
        if (this.messageRes > 0) builder.setMessage(this.messageRes);

        // Both buttons always appear, with fixed No and Yes labels.
        builder.setNegativeButton(R.string.no, this);
        builder.setPositiveButton(R.string.yes, this);

        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioConfirmDialog.TITLE", this.titleRes);
        bundle.putInt("AioConfirmDialog.MESSAGE", this.messageRes);
        bundle.putInt("AioConfirmDialog.ICON", this.iconRes);
        bundle.putInt("AioConfirmDialog.TYPE", this.type);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Checks both the flag and the drawable, since onDestroyView nulls the drawable while the
        // flag stays set.
        if (this.animates && this.iconAnimation != null) this.iconAnimation.start();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (this.animates && this.iconAnimation != null) this.iconAnimation.stop();
    }

    public final ConfirmDialog setListener(final ConfirmListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // With no listener set, a Yes click produces no callback.
        if (which == DialogInterface.BUTTON_POSITIVE && this.listener != null)
            this.listener.onConfirmed(this.type);
    }
}
