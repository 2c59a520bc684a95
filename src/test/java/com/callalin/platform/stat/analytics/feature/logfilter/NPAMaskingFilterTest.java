/*
 * Checks that the masking filter keeps the first half of a string, rounded down, and stars the
 * rest: "abcde" keeps 2 characters and "ab" keeps 1, while null and empty pass through.
 */
package com.callalin.platform.stat.analytics.feature.logfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NPAMaskingFilterTest {

    @Test
    public void secondHalfBecomesStars() {
        INPAFilter filter = new NPAMaskingFilter();
        assertEquals("ab***", filter.filter("abcde"));
        assertEquals("a*", filter.filter("ab"));
        assertNull(filter.filter(null));
        assertEquals("", filter.filter(""));
    }
}
