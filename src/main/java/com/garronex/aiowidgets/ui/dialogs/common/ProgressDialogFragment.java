/*
 * Shows a cancellable spinner dialog whose message is given either as a resource id or as literal
 * text. When the user cancels it, it tells a ProgressCancelListener and passes along the
 * actionCancel flag. The message and flag survive recreation through the bundle. The listener does
 * not, and it is cleared when the view is destroyed, so cancellation goes unreported until
 * setListener is called again.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * General-purpose indeterminate progress dialog.
 *
 */
public final class ProgressDialogFragment
        extends DialogFragment
{
    private boolean actionCancel;
    private int messageId;
    private String message;
    private ProgressCancelListener listener;

    public final ProgressDialogFragment setMessageId(final int messageId)
    {
        this.messageId = messageId;
        return this;
    }

    public final ProgressDialogFragment setMessage(final String message)
    {
        // Literal text clears the resource id, since a positive id wins when the dialog is built
        // and saved.
        this.messageId = 0;
        this.message = message;
        return this;
    }

    public final ProgressDialogFragment setActionCancel(final boolean actionCancel)
    {
        this.actionCancel = actionCancel;
        return this;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        this.listener = null;
        this.message = null;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle)
    {
        super.onCreateDialog(bundle);

        if (bundle != null)
        {
            this.actionCancel = bundle.getBoolean("AioProgressDialog.ACTION_CANCEL", false);
            // The saved text is read only when no positive message id was stored.
            if ((this.messageId = bundle.getInt("AioProgressDialog.MESSAGE_ID", 0)) <= 0)
                this.message = bundle.getString("AioProgressDialog.MESSAGE");
        }

        // Back can cancel the dialog, but setCanceledOnTouchOutside(false) keeps taps outside it
        // from doing so.
        this.setCancelable(true);
        final ProgressDialog dialog = new ProgressDialog(this.getActivity());

        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (this.messageId > 0) dialog.setMessage(this.getText(this.messageId));
        else if (!TextUtils.isEmpty(this.message)) dialog.setMessage(this.message);

        return dialog;
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioProgressDialog.MESSAGE_ID", this.messageId);
        bundle.putBoolean("AioProgressDialog.ACTION_CANCEL", this.actionCancel);
        if (this.messageId <= 0 && !TextUtils.isEmpty(message))
            bundle.putString("AioProgressDialog.MESSAGE", this.message);
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        super.onCancel(dialog);
        // onCancel fires for user cancellation but not for dismiss(), so closing the dialog from
        // code does not notify the listener.
        if (this.listener != null) this.listener.onProgressCancelled(this.actionCancel);
    }

    public final void setListener(final ProgressCancelListener listener)
    {
        this.listener = listener;
    }

    public final void clearListener()
    {
        this.listener = null;
    }
}
