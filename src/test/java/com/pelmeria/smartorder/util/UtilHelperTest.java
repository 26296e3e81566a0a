/*
 * Checks three helpers: UtilHelper.MD5's text form, getEmptyChar's padding of ticket columns, and
 * GlobalParam.clearRepeatArrayToPrice on a list of separators only.
 */
package com.pelmeria.smartorder.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilHelperTest {
    @Test
    public void md5IsLowerCaseHexAsTheLoginSendsIt() {
        // The digest must come back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilHelper.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilHelper.MD5(""));
    }

    @Test
    public void emptyCharPadsTheTicketColumnToItsWidth() {
        // "12" padded to width 5 needs three spaces; the fill string is repeated once per missing
        // character.
        assertEquals("   ", UtilHelper.getEmptyChar("12", 5, " "));
        assertEquals("----------", UtilHelper.getEmptyChar("", 10, "-"));
        // Text longer than the width gets no padding rather than a negative count.
        assertEquals("", UtilHelper.getEmptyChar("Table:12Staff:Anna", 10, " "));
    }

    @Test
    public void priceListOfOnlySeparatorsSumsToZero() {
        GlobalParam app = (GlobalParam) RuntimeEnvironment.getApplication();
        // Blank entries between the commas add nothing, so the sum is 0.
        assertEquals(new BigDecimal(0), app.clearRepeatArrayToPrice(" , ,"));
    }
}
