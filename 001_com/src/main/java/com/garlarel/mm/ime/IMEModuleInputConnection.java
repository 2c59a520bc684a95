/*
 * Input connection that lets the soft keyboard edit, through BaseInputConnection, the Editable of
 * the view's last keyboard target handle, and then reports the result. Each composing, commit and
 * selection override calls the base method first, logs through onDebugMessage and sends an
 * IMETextDump. Batch edits are counted, so the listener sees one lock and one unlock for each
 * outermost batch.
 */
package com.garlarel.mm.ime;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

public class IMEModuleInputConnection extends BaseInputConnection {

    private IIMEModuleEventListener listener;
    private InputMethodManager inputMethodManager;
    private IMEModuleView view;
    /**
     * 0 when no batch is open, the nesting depth while batches are open, and -1 once the
     * connection is closed, which makes both batch methods return false.
     */
    private int batchEditNestingLevel;

    IMEModuleInputConnection(IMEModuleView targetView, IIMEModuleEventListener eventListener) {

        // Passing true makes the base class treat this as a full editor working on the Editable
        // from getEditable below.
        super(targetView, true);
        view = targetView;
        listener = eventListener;
        inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The current text is reported as soon as the connection is built.
        sendDump();
    }

    @Override
    public Editable getEditable() {
        return view.getEditable(view.getLastKeyboardTargetHandleId());
    }

    @Override
    public boolean beginBatchEdit() {
        synchronized (this) {
            if (batchEditNestingLevel >= 0) {
                // Only the outermost begin raises the lock, e.g. begin, begin, end, end gives one
                // lock and then one unlock when the count returns to 0.
                if (batchEditNestingLevel == 0) {
                    listener.onRequestEditableLock();
                }
                ++batchEditNestingLevel;
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean endBatchEdit() {

        synchronized (this) {
            if (batchEditNestingLevel > 0) {
                --batchEditNestingLevel;
                if (batchEditNestingLevel == 0) {
                    listener.onRequestEditableUnlock();
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void closeConnection() {
        super.closeConnection();
        synchronized (this) {
            // Open batches are closed one level at a time so the last step raises the unlock;
            // endBatchEdit takes the same monitor again, which Java's reentrant locks allow.
            while (batchEditNestingLevel > 0) {
                endBatchEdit();
            }
            batchEditNestingLevel = -1;
        }
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {

        boolean success = super.commitText(text, newCursorPosition);
        listener.onDebugMessage("commitText() {" + text.toString() + "}," + String.valueOf(newCursorPosition));

        sendDump();

        Editable editable = getEditable();
        if(editable != null) {
            // After a commit the input method learns the new caret, with -1 candidates because no
            // composing region remains.
            inputMethodManager.updateSelection(
                    view,
                    Selection.getSelectionStart(editable),
                    Selection.getSelectionEnd(editable),
                    -1,
                    -1);
        }

        return success;
    }

    @Override
    public boolean finishComposingText() {

        boolean success = super.finishComposingText();
        listener.onDebugMessage("finishComposingText()");

        sendDump();

        return success;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {

        boolean success = super.setComposingText(text, newCursorPosition);

        listener.onDebugMessage("setComposingText() : " + text.toString() + ":" + String.valueOf(newCursorPosition));

        sendDump();

        return success;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {

        boolean success = super.setComposingRegion(start, end);
        listener.onDebugMessage("setComposingRegion() : " + String.valueOf(start) + ", " + String.valueOf(end));

        sendDump();

        return success;
    }

    @Override
    public boolean setSelection(int start, int end) {

        boolean success = super.setSelection(start, end);

        listener.onDebugMessage("setSelection() : " + String.valueOf(start) + ", " + String.valueOf(end));

        sendDump();

        return success;
    }

    private void sendDump() {
        // Nothing is sent when getEditable returns null; otherwise the dump goes out under the
        // same handle the Editable was looked up with.
        Editable editable = getEditable();
        if(editable != null) {
            int handleId = view.getLastKeyboardTargetHandleId();
            IMETextDump dump = new IMETextDump(editable);
            listener.onContentUpdate(handleId, dump);
        }
    }
}
