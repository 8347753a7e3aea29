/*
 * Wraps NumberParser so callers can read float and short attributes from a SAX Attributes set in
 * one call.
 */
package com.garronex.aiowidgets.util.xml;

import com.garronex.aiowidgets.numbers.NumberParser;

import org.xml.sax.Attributes;

import java.util.Locale;

/**
 * Numeric XML attribute values. A missing or unreadable attribute gives the default. Numbers are
 * read with Locale.US, the way the documents write them.
 */
public final class AttributeParser {

    public static float getFloat(String name, Attributes attributes, float defaultValue) {
        // A null attribute set returns the default without calling the parser; getValue gives null
        // for an absent name.
        return attributes == null ? defaultValue
                : NumberParser.parseFloat(attributes.getValue(name), defaultValue, Locale.US);
    }

    public static short getShort(String name, Attributes attributes, short defaultValue) {
        return attributes == null ? defaultValue
                : NumberParser.parseShort(attributes.getValue(name), defaultValue);
    }
}
