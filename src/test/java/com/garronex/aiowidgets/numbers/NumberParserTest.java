/*
 * Checks NumberParser: text that does not parse, carries spaces or overflows yields the given
 * default, and parseFloat reads the decimal separator of the locale passed in.
 */
package com.garronex.aiowidgets.numbers;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberParserTest {

    @Test
    public void parsersFallBackToTheDefaultAndFollowTheLocale() {
        assertEquals(12, NumberParser.parseShort("12", (short) -1));
        // 40000 exceeds the short maximum of 32767, so the default -1 comes back.
        assertEquals(-1, NumberParser.parseShort("40000", (short) -1));
        assertEquals(-1, NumberParser.parseInt(" 7", -1));
        assertEquals(1.5f, NumberParser.parseFloat("1,5", 0f, Locale.GERMANY), 0f);
        assertEquals(2.5f, NumberParser.parseFloat("2.5kg", 0f, Locale.ENGLISH), 0f);
    }
}
