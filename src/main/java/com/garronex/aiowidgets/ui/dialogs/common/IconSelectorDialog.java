/*
 * Builds a single-choice list dialog whose custom header holds an icon, a title and the message as
 * a summary, and whose rows come from a fresh LocationIconAdapter. Callers chain the setters
 * before showing it. The fields are saved in onSaveInstanceState and read back in onCreateDialog,
 * so everything but the listener survives recreation. A tap on a row hands that row's IconEntry to
 * the RetryListener and dismisses the dialog.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.adapters.LocationIconAdapter;

/**
 * Lets the user pick a location icon from LocationIconAdapter. The message names the entry, shown
 * as the summary under the title. A tap picks the icon and closes the dialog.
 *
 */
public final class IconSelectorDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    private int titleRes;
    private int iconRes;
    private String messageText;
    /**
     * Position of the current icon in the list, checked when the dialog opens.
     */
    private short selectedIcon;
    /**
     * Created in onCreateDialog and cleared in onDestroyView; onClick ignores taps while it is
     * null.
     */
    private LocationIconAdapter adapter;
    private RetryListener listener;

    public final IconSelectorDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final IconSelectorDialog setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
        return this;
    }

    public final IconSelectorDialog setMessageText(final String messageText)
    {
        this.messageText = messageText;
        return this;
    }

    public final IconSelectorDialog setSelectedIcon(final short selectedIcon)
    {
        this.selectedIcon = selectedIcon;
        return this;
    }

    public final IconSelectorDialog setListener(final RetryListener listener)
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
        this.adapter = null;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle)
    {
        // Keys must match those written in onSaveInstanceState. Missing resource keys fall back to
        // 0, which the checks below treat as unset.
        if (bundle != null)
        {
            this.titleRes = bundle.getInt("AioIconSelectorDialog.TITLE", 0);
            this.iconRes = bundle.getInt("AioIconSelectorDialog.ICON", 0);
            this.messageText = bundle.getString("AioIconSelectorDialog.MESSAGE_TEXT");
            this.selectedIcon = bundle.getShort("AioIconSelectorDialog.SELECTED", (short) 0);
        }

        final Context context = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);

        final View title = LayoutInflater.from(context).inflate(R.layout.dialog_advanced_title, null);
        // Only positive ids are applied, so 0 keeps whatever the header layout already shows.
        if (this.iconRes > 0)
            ((ImageView) title.findViewById(R.id.dialog_icon)).setImageResource(this.iconRes);
        if (this.titleRes > 0)
            ((TextView) title.findViewById(R.id.dialog_title)).setText(this.titleRes);
        ((TextView) title.findViewById(R.id.dialog_summary)).setText(this.messageText);
        builder.setCustomTitle(title);

        this.adapter = new LocationIconAdapter(context);
        // The checked row is selectedIcon, and this class receives the tapped position as which.
        builder.setSingleChoiceItems(this.adapter, this.selectedIcon, this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("AioIconSelectorDialog.TITLE", this.titleRes);
        bundle.putInt("AioIconSelectorDialog.ICON", this.iconRes);
        bundle.putString("AioIconSelectorDialog.MESSAGE_TEXT", this.messageText);
        // Only the setter values are saved; the adapter is rebuilt from the context on recreation.
        bundle.putShort("AioIconSelectorDialog.SELECTED", this.selectedIcon);
    }

    /**
     * which is the list position for a tap on an icon and negative for the cancel button.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Negative values come from the cancel button, which the AlertDialog dismisses by itself.
        // A row tap does not close the dialog, so it is dismissed explicitly.
        if (which >= 0 && this.adapter != null)
        {
            if (this.listener != null) this.listener.applyEntryChange(this.adapter.getIconEntry(which));
            dialog.dismiss();
        }
    }
}
