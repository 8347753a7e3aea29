package com.garronex.aiowidgets.ui.dialogs.common;

import android.location.Address;

/**
 * Listener for AddressSelectorDialog.
 *
 */
public interface AddressSelectorListener
{
    /**
     * The supplied Address was selected.
     *
     * @param address the Address
     */
    void onAddressSelected(Address address);

    /**
     * The dialog was confirmed while the Addresses list was empty.
     */
    void onAddressesEmpty();

    /**
     * The dialog was cancelled.
     */
    void onCancelled();
}
