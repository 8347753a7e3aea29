package com.garronex.aiowidgets.ui.adapters;

/** Provides standard texts for adapters to use. */
public interface TextSource {
    /**
     * DrawerAdapter shows label and hint instead of title and summary whenever the label is
     * non-empty.
     */
    String getLabel();
    String getHint();

    String getTitle();
    String getSummary();
}
