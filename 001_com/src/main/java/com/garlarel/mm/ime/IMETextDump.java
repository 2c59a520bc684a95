/*
 * Takes a snapshot of an Editable: its text, the selection bounds read from the selection marker
 * spans, and the range of each span flagged as composing. All of it is read once in the
 * constructor and kept in final fields.
 */
package com.garlarel.mm.ime;

import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;

import java.util.ArrayList;

public class IMETextDump {
    public final String text;
    public final Range selectionRange;
    public final Range[] compositionRanges;

    public class Range {
        public final int start;
        public final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public IMETextDump(Editable editable) {
        text = editable.toString();
        // Stays 0 when the editable carries no selection spans, giving a (0, 0) selection.
        int selectionStart = 0;
        int selectionEnd = 0;
        ArrayList<Range> rangeList = new ArrayList<Range>();
        Object[] spans = editable.getSpans(0, editable.length(), Object.class);
        for (Object span : spans) {
            // Identity comparison against the framework's selection marker objects.
            if (span == Selection.SELECTION_START) {
                selectionStart = editable.getSpanStart(span);
            } else if (span == Selection.SELECTION_END) {
                selectionEnd = editable.getSpanEnd(span);
            } else if ((editable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                rangeList.add(new Range(editable.getSpanStart(span), editable.getSpanEnd(span)));
            }
        }

        selectionRange = new Range(selectionStart, selectionEnd);
        compositionRanges = new Range[rangeList.size()];
        rangeList.toArray(compositionRanges);
    }
}
