package com.callalin.platform.stat.analytics.feature.logfilter;

/**
 * Turns a log value into the form that may be sent.
 */
public interface INPAFilter {
    String filter(String originalStr);
}
