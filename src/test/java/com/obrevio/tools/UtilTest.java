/*
 * Checks the Util string helpers under Robolectric. The tests cover date fields and formats with a
 * parse round trip, today's-date name templates, file-size texts and size estimates, and email
 * validation.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void dateHelpers() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 9, 5, 4);
        Date date = c.getTime();
        String[] parts = new String[6];
        // Codes 1 to 6 each give one zero-padded field, year through second, in that order.
        for (int code = 1; code <= 6; code++) {
            parts[code - 1] = Util.dateToString_year(date, code);
        }
        assertEquals("2026 03 07 09 05 04", String.join(" ", parts));

        String written = Util.getDateTostr1(date);
        assertEquals("03/07/2026 09:05:04", written);
        // Compared in whole seconds, because Calendar.set leaves the current milliseconds in place
        // and the written text has none.
        assertEquals(date.getTime() / 1000, Util.stringToDate22(written).getTime() / 1000);
        // Text in a different layout is expected to give null rather than throw.
        assertNull(Util.stringToDate22("2026-03-07"));
        // The text must contain none of * / \ " ? | < > :, which are characters that file names
        // can't hold.
        assertFalse(Util.dateToString(date).matches(".*[*/\\\\\"?|<>:].*"));
    }

    @Test
    public void defaultNameTemplateTakesTodaysDate() {
        Context context = RuntimeEnvironment.getApplication();
        // The words Month, Day and Year are replaced with today's MM, dd and yyyy, while a
        // template without them comes back unchanged.
        String name = Util.getDefulatStringName("Doc Month Day Year", context);
        assertEquals("Doc " + new SimpleDateFormat("MM dd yyyy", Locale.US).format(new Date()), name);
        assertEquals("Scan", Util.getDefulatStringName("Scan", context));
    }

    @Test
    public void sizeTexts() {
        assertEquals("512 B", Util.FormetFileSize1(512));
        // Units step by 1024: 1536 / 1024 = 1.5 KB. FormetFileSize prints two decimals with no
        // space, so 1572864 / 1048576 gives "1.50MB".
        assertEquals("1.5 KB", Util.FormetFileSize1(1536));
        assertEquals("2.0 MB", Util.FormetFileSize1(2 * 1048576));
        assertEquals("1.50MB", Util.FormetFileSize(1572864));
        assertEquals(1000, Util.getFilesizeAbout(1000, 0));
        // Level 0 keeps the size, and each higher level must give a smaller estimate.
        assertTrue(Util.getFilesizeAbout(1000, 1) < 1000);
        assertTrue(Util.getFilesizeAbout(1000, 2) < Util.getFilesizeAbout(1000, 1));
    }

    @Test
    public void emailAddresses() {
        // Plus tags and subdomains must be accepted, while a missing domain, a space or empty text
        // must be rejected.
        assertTrue(Util.isEmail("ann.lee+scan@mail.example.org"));
        assertFalse(Util.isEmail("ann.lee@"));
        assertFalse(Util.isEmail("ann lee@mail.org"));
        assertFalse(Util.isEmail(""));
    }
}
