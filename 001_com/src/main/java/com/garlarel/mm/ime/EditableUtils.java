package com.garlarel.mm.ime;

import android.icu.text.BreakIterator;
import android.text.Editable;

/**
 * Text helpers for the key edits in IMEModule.
 */
public class EditableUtils {

    /**
     * Returns where the whole character before offset starts, so one Backspace removes a surrogate
     * pair, an emoji with its modifiers and joiners, or a letter with its combining marks. 0 stays 0.
     */
    public static int getOffsetForBackspaceKey(Editable editable, int offset) {
        if (offset <= 0) {
            return 0;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(editable.toString());
        int previous = iterator.preceding(Math.min(offset, editable.length()));
        return previous == BreakIterator.DONE ? 0 : previous;
    }
}
