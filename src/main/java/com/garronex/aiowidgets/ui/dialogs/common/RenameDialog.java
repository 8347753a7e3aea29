/*
 * Builds an AlertDialog with an optional icon, title and message above a single-line text field,
 * plus Cancel and OK buttons. Callers set the fields through chained setters before showing it.
 * onSaveInstanceState stores them together with the text typed so far, and onCreateDialog reads
 * them back. On OK, getText supplies the trimmed field content to the SearchListener's
 * renameEntry.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.garronex.aiowidgets.R;

/**
 * Asks for a new name. The message shows what is renamed and the edit text starts with the
 * current name.
 *
 */
public final class RenameDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    private int titleRes;
    private int iconRes;
    private int hintRes;
    private String messageText;
    private String initialText;
    /**
     * Exists only between onCreateDialog and onDestroyView; getText falls back to initialText
     * outside that window.
     */
    private EditText editText;
    private SearchListener listener;

    public final RenameDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final RenameDialog setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
        return this;
    }

    public final RenameDialog setHintRes(final int hintRes)
    {
        this.hintRes = hintRes;
        return this;
    }

    public final RenameDialog setMessageText(final String messageText)
    {
        this.messageText = messageText;
        return this;
    }

    public final RenameDialog setInitialText(final String initialText)
    {
        this.initialText = initialText;
        return this;
    }

    public final RenameDialog setListener(final SearchListener listener)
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
        this.editText = null;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle)
    {
        // On restore the text typed so far replaces the initial text.
        if (bundle != null)
        {
            this.titleRes = bundle.getInt("AioRenameDialog.TITLE", 0);
            this.iconRes = bundle.getInt("AioRenameDialog.ICON", 0);
            this.hintRes = bundle.getInt("AioRenameDialog.HINT", 0);
            this.messageText = bundle.getString("AioRenameDialog.MESSAGE_TEXT");
            this.initialText = bundle.getString("AioRenameDialog.TEXT");
        }

        final Context context = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);
        // Resource ids of 0 and an empty or null message are left off the dialog.
        if (this.iconRes > 0) builder.setIcon(this.iconRes);
        if (this.titleRes > 0) builder.setTitle(this.titleRes);
        if (!TextUtils.isEmpty(this.messageText)) builder.setMessage(this.messageText);

        // The field is built in code, without a layout, and given to the builder as the whole
        // content view.
        this.editText = new EditText(context);
        this.editText.setSingleLine(true);
        // Asks the keyboard to start each word with a capital letter.
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (this.hintRes > 0) this.editText.setHint(this.hintRes);
        if (this.initialText != null)
        {
            this.editText.setText(this.initialText);
            // Places the cursor after the last character, so typing appends to the current name.
            this.editText.setSelection(this.initialText.length());
        }
        builder.setView(this.editText);

        // Both buttons close the dialog on their own; onClick only decides whether to report.
        builder.setNegativeButton(R.string.cancel, this);
        builder.setPositiveButton(R.string.ok, this);

        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioRenameDialog.TITLE", this.titleRes);
        bundle.putInt("AioRenameDialog.ICON", this.iconRes);
        bundle.putInt("AioRenameDialog.HINT", this.hintRes);
        bundle.putString("AioRenameDialog.MESSAGE_TEXT", this.messageText);
        // Saving goes through getText, so the restored text is already trimmed.
        bundle.putString("AioRenameDialog.TEXT", this.getText());
    }

    /**
     * Returns the field's text trimmed, so "  Home " becomes "Home". With no field, or no
     * Editable, it returns initialText untrimmed, which may be null.
     */
    private String getText()
    {
        final Editable text = this.editText == null ? null : this.editText.getText();
        return text == null ? this.initialText : text.toString().trim();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Only OK reports, with the trimmed text. Cancel calls nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && this.listener != null)
            this.listener.renameEntry(this.getText());
    }
}
