/*
 * Shows candidate addresses as a single-choice list, or a plain message when there are none, and
 * reports the outcome to an AddressSelectorListener when the dialog is dismissed. Callers
 * configure it through chained setters before showing it. onSaveInstanceState writes the same
 * values plus the checked position, and onCreateDialog reads them back on recreation. Button
 * clicks only record whether OK was pressed. onDismiss turns that flag into at most one listener
 * callback: the checked address, an empty-list notice, or a cancellation.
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
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.preferences.DisplayPreferences;
import com.garronex.aiowidgets.ui.adapters.AddressAdapter;

import java.util.ArrayList;

/**
 * A dialog that lets the user choose an address for weather location purposes.
 *
 */
public final class AddressSelectorDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener
{
    private int titleRes;
    private int iconRes;
    private int messageRes;
    private String summary;
    /**
     * An empty or null list switches the dialog to message mode.
     */
    private ArrayList addresses;
    private int selectedPosition;
    /**
     * Set by button clicks and read in onDismiss. Closing without a button, such as by back or a
     * touch outside, leaves it false and counts as a cancel.
     */
    private boolean confirmed;
    /**
     * True only when the icon is an AnimationDrawable and icon animations are enabled in display
     * preferences; onStart and onStop use it to decide whether to drive iconAnimation.
     */
    private boolean animates;
    private ListView listView;
    private AnimationDrawable iconAnimation;
    private AddressSelectorListener listener;

    public final AddressSelectorDialog setIconRes(final int iconRes)
    {
        this.iconRes = iconRes;
        return this;
    }

    public final AddressSelectorDialog setTitleRes(final int titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public final AddressSelectorDialog setSummary(final String summary)
    {
        this.summary = summary;
        return this;
    }

    public final AddressSelectorDialog setMessageRes(final int messageRes)
    {
        this.messageRes = messageRes;
        return this;
    }

    public final AddressSelectorDialog setAddresses(final ArrayList addresses)
    {
        this.addresses = addresses;
        return this;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        if (this.listView != null)
        {
            this.listView.setOnItemClickListener(null);
            // The adapter contents and the address list are cleared only when the fragment is
            // really being removed, not when its view is merely rebuilt.
            if (this.isRemoving())
            {
                final ListAdapter adapter = this.listView.getAdapter();
                if (adapter != null && adapter instanceof AddressAdapter)
                    ((AddressAdapter) adapter).clear();
            }
            this.listView = null;
        }

        if (this.iconAnimation != null)
        {
            this.iconAnimation.setCallback(null);
            this.iconAnimation = null;
        }

        if (this.addresses != null)
        {
            if (this.isRemoving()) this.addresses.clear();
            this.addresses = null;
        }

        this.listener = null;
        this.summary = null;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle)
    {
        if (bundle != null)
        {
            // On recreation the saved values replace whatever the setters stored. The listener is
            // not saved, so no callback is made until setListener is called again.
            this.selectedPosition = bundle.getInt("AddressSelectorDialog.POSITION",
                    0);
            this.titleRes = bundle.getInt("AddressSelectorDialog.TITLE", 0);
            this.iconRes = bundle.getInt("AddressSelectorDialog.ICON", 0);
            this.messageRes = bundle.getInt("AddressSelectorDialog.MESSAGE", 0);
            this.addresses = BundleParcelables.getParcelableArrayListFromBundle(bundle,
                    "AddressSelectorDialog.ADDRESSES", Address.class);
            this.summary = bundle.getString("AddressSelectorDialog.SUMMARY");
        }

        final Context context = this.getActivity();
        final Resources res = context.getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true);

        Drawable icon;
        if (this.iconRes > 0)
        {
            icon = res.getDrawable(this.iconRes);
            if (icon instanceof AnimationDrawable) this.iconAnimation = (AnimationDrawable) icon;
        }
        this.animates = this.iconAnimation != null && DisplayPreferences.isIconAnimationsEnabled(context);

        builder.setPositiveButton(R.string.ok, this);
        final ArrayList addresses = this.addresses;
        if (addresses != null && addresses.size() > 0)
        {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.list_weather_addresses, null);
            builder.setView(view);
            (this.listView = (ListView) view.findViewById(R.id.address_list)).setOnItemClickListener(this);
            this.listView.setAdapter(new AddressAdapter(context).setAddresses(addresses));
            // Restores the checked row. selectedPosition starts at 0, so the first address is
            // selected by default.
            this.listView.setItemChecked(this.selectedPosition, true);

            builder.setNegativeButton(R.string.cancel, this);

            // Without a summary, the builder's standard title and icon are used. With one, a
            // custom title view holds the icon, the title and the summary text.
            if (TextUtils.isEmpty(this.summary))
            {
                if (this.iconAnimation != null) builder.setIcon(this.iconAnimation);
                else if (this.iconRes > 0) builder.setIcon(this.iconRes);
                if (this.titleRes > 0) builder.setTitle(this.titleRes);
            }
            else
            {
                final View title = inflater.inflate(R.layout.dialog_advanced_title, null);
                builder.setCustomTitle(title);

                if (this.iconAnimation != null)
                    ((ImageView) title.findViewById(R.id.dialog_icon)).setImageDrawable(this.iconAnimation);
                else if (this.iconRes > 0)
                    ((ImageView) title.findViewById(R.id.dialog_icon)).setImageResource(this.iconRes);

                if (this.titleRes > 0)
                    ((TextView) title.findViewById(R.id.dialog_title)).setText(this.titleRes);

                ((TextView) title.findViewById(R.id.dialog_summary)).setText(this.summary);
            }
        }
        else if (this.messageRes > 0)
        {
            // Message mode offers only the OK button, so confirming here leads to
            // onAddressesEmpty.
            if (this.iconAnimation != null) builder.setIcon(this.iconAnimation);
            else if (this.iconRes > 0) builder.setIcon(this.iconRes);
            if (this.titleRes > 0) builder.setTitle(this.titleRes);
            builder.setMessage(this.messageRes);
        }

        // If neither addresses nor a message resource were given, the dialog has its OK button but
        // no title, icon or body.
        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The list only exists when addresses were shown
        if (this.listView != null) this.selectedPosition = this.listView.getCheckedItemPosition();

        bundle.putInt("AddressSelectorDialog.TITLE", this.titleRes);
        bundle.putInt("AddressSelectorDialog.POSITION", this.selectedPosition);
        bundle.putInt("AddressSelectorDialog.ICON", this.iconRes);
        bundle.putInt("AddressSelectorDialog.MESSAGE", this.messageRes);
        bundle.putParcelableArrayList("AddressSelectorDialog.ADDRESSES", this.addresses);
        if (!TextUtils.isEmpty(this.summary))
            bundle.putString("AddressSelectorDialog.SUMMARY", this.summary);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // The icon animation runs only while the dialog is started.
        if (this.animates) this.iconAnimation.start();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (this.animates) this.iconAnimation.stop();
    }

    public final AddressSelectorDialog setListener(final AddressSelectorListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position,
                                  final long id)
    {
        // Keeps selectedPosition in step with the checked row, so a save during display keeps the
        // choice.
        this.selectedPosition = this.listView.getCheckedItemPosition();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Each click overwrites the flag: OK sets it and Cancel clears it.
        this.confirmed = which == DialogInterface.BUTTON_POSITIVE;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (this.confirmed)
        {
            // A confirmed dismissal reports the checked address when the list was shown, and the
            // empty-list case otherwise.
            if (this.addresses != null && this.addresses.size() > 0) this.notifySelected();
            else this.notifyEmpty();
        }
        else this.notifyCancelled();
    }

    private void notifySelected()
    {
        // Takes the address from the list view's adapter at the checked row, not from the
        // addresses field.
        if (this.listener != null)
            this.listener.onAddressSelected(((AddressAdapter) this.listView.getAdapter()).
                    getAddress(this.listView.getCheckedItemPosition()));
    }

    private void notifyEmpty()
    {
        if (this.listener != null) this.listener.onAddressesEmpty();
    }

    private void notifyCancelled()
    {
        if (this.listener != null) this.listener.onCancelled();
    }
}
