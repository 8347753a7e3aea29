/*
 * Builds a standard alert dialog from resource ids for title, message, icon and two buttons, with
 * an optional literal message, for subclasses that differ only in configuration and click
 * handling. On first creation onCreateDialog calls the subclass's configure; on recreation it
 * reads the values onSaveInstanceState wrote instead. Button clicks go to onNegativeClick or
 * onPositiveClick, which do nothing unless overridden. An animated icon is started and stopped
 * with the fragment's onStart and onStop.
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
import android.text.TextUtils;

import com.garronex.aiowidgets.preferences.DisplayPreferences;

/**
 * Base class for dialogs.
 *
 */
public abstract class BaseDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    /**
     * For every resource id field here, a value of 0 or less leaves that element out of the
     * dialog.
     */
    private int titleRes;
    private int messageRes;
    private String messageText;
    private int iconRes;
    private int positiveRes;
    private int negativeRes;
    private boolean animates;
    private AnimationDrawable iconAnimation;

    final void setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
    }

    public final BaseDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final BaseDialog setMessageRes(final int messageRes)
    {
        this.messageRes = messageRes;
        return this;
    }

    public final BaseDialog setMessageText(final String messageText)
    {
        // Setting literal text clears the message resource, because a positive resource id takes
        // precedence over the text.
        this.messageRes = 0;
        this.messageText = messageText;
        return this;
    }

    final void setNegativeRes(final int negativeRes) { this.negativeRes = negativeRes; }

    final void setPositiveRes(final int positiveRes) { this.positiveRes = positiveRes; }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        if (this.iconAnimation != null)
        {
            this.iconAnimation.setCallback(null);
            this.iconAnimation = null;
        }
        this.messageText = null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle)
    {
        // configure runs only when there is no saved bundle, so restored values are not
        // overwritten by subclass defaults.
        if (bundle != null)
        {
            this.titleRes = bundle.getInt("AioDialog.TITLE", 0);
            this.messageRes = bundle.getInt("AioDialog.MESSAGE", 0);
            this.iconRes = bundle.getInt("AioDialog.ICON", 0);
            this.positiveRes = bundle.getInt("AioDialog.POSITIVE", 0);
            this.negativeRes = bundle.getInt("AioDialog.NEGATIVE", 0);
            // Text is restored only when no message resource was saved, matching the rule in
            // onSaveInstanceState.
            if (this.messageRes <= 0)
                this.messageText = bundle.getString("AioDialog.MESSAGE_TEXT");
        }
        else this.configure();

        final Context context;
        final Resources res = (context = this.getActivity()).getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);

        Drawable icon;
        if (this.iconRes > 0)
        {
            // An AnimationDrawable is kept so it can be started later; any other drawable is set
            // by id.
            if ((icon = res.getDrawable(this.iconRes)) instanceof AnimationDrawable)
            {
                this.iconAnimation = (AnimationDrawable) icon;
                builder.setIcon(this.iconAnimation);
            }
            else builder.setIcon(this.iconRes);
        }
        this.animates = this.iconAnimation != null && DisplayPreferences.isIconAnimationsEnabled(context);

        if (this.titleRes > 0) builder.setTitle(this.titleRes);

        if (this.messageRes > 0) builder.setMessage(this.messageRes);
        else if (!TextUtils.isEmpty(this.messageText)) builder.setMessage(this.messageText);

        // A button appears only for a positive resource id, so a subclass that sets neither gets a
        // dialog without buttons.
        if (this.negativeRes > 0) builder.setNegativeButton(this.negativeRes, this);
        if (this.positiveRes > 0) builder.setPositiveButton(this.positiveRes, this);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioDialog.TITLE", this.titleRes);
        bundle.putInt("AioDialog.MESSAGE", this.messageRes);
        bundle.putInt("AioDialog.ICON", this.iconRes);
        bundle.putInt("AioDialog.POSITIVE", this.positiveRes);
        bundle.putInt("AioDialog.NEGATIVE", this.negativeRes);
        if (this.messageRes <= 0 && !TextUtils.isEmpty(messageText))
            bundle.putString("AioDialog.MESSAGE_TEXT", this.messageText);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        if (this.animates) this.iconAnimation.start();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (this.animates) this.iconAnimation.stop();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_NEGATIVE:
                this.onNegativeClick();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                this.onPositiveClick();
                break;
            default:
                break;
        }
    }

    /**
     * Hooks for subclasses. The defaults do nothing, and clicks on a neutral button are ignored.
     */
    void onNegativeClick() {}

    void onPositiveClick() {}

    /**
     * Sets up the dialog when it is not restored from saved state.
     */
    abstract void configure();
}
