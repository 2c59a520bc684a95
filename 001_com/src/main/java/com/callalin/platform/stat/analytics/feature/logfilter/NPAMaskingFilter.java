/*
 * Masks a string by replacing its second half with asterisks, for use as a log filter.
 */
package com.callalin.platform.stat.analytics.feature.logfilter;

public class NPAMaskingFilter implements INPAFilter {

    @Override
    public String filter(String originalStr) {
        return maskingToStar(originalStr);
    }

    public String maskingToStar(String str) {
        if (str == null || str.isEmpty()) return str;
        StringBuilder sb = new StringBuilder(str);
        int width = sb.length();
        // The first half is kept: for "abcde", 5/2 = 2, so the result is "ab***".
        int startChangeIdx = width / 2;
        for (int idx = startChangeIdx; idx < width; idx++) {
            sb.setCharAt(idx, '*');
        }

        return sb.toString();
    }
}
