/*
 * Holds four label strings. The setters and constructor are package-private, so only classes in
 * this package, such as AddressFormatter, can create and fill it. Each getter maps a field onto
 * the TextSource interface: title to getTitle, subtitle to getSummary, full name to getLabel, and
 * display name to getHint.
 */
package com.garronex.aiowidgets.locale;

import com.garronex.aiowidgets.ui.adapters.TextSource;

public final class LocationLabels implements TextSource {
    private String title;
    private String subtitle;
    private String fullName;
    private String displayName;

    @Override
    public final String getTitle() {
        return this.title;
    }

    final void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public final String getSummary() {
        return this.subtitle;
    }

    final void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public final String getLabel() {
        return this.fullName;
    }

    final void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    @Override
    public final String getHint() {
        return this.displayName;
    }

    final void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    LocationLabels() {
    }
}
