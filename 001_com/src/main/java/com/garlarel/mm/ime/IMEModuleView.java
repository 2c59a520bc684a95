/*
 * Provides a focusable Android view that the soft keyboard edits through, keeping text buffers
 * keyed by integer id, each with its own selection. Callers attach buffers and pick a target id
 * before the keyboard asks for an input connection. onCreateInputConnection then uses that choice
 * once: it copies the target buffer's selection into the editor info and returns an
 * IMEModuleInputConnection built on this view and the listener. Releasing the back key before the
 * IME sees it is reported to the listener as a keyboard close.
 */
package com.garlarel.mm.ime;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Hashtable;

public class IMEModuleView extends View {
    /**
     * One-shot flag: set with each new target id and cleared once a connection is made, so a later
     * request without a new target gets no connection.
     */
    boolean keyboardTargetSet = false;
    int keyboardTargetHandleId;
    Hashtable<Integer, SpannableStringBuilder> editableTable;

    IIMEModuleEventListener listener;

    IMEModuleView(Context context, IIMEModuleEventListener listener) {
        super(context, null);

        setFocusable(true);
        setFocusableInTouchMode(true);

        this.listener = listener;
        editableTable = new Hashtable<Integer, SpannableStringBuilder>();
    }

    public void attachEditable(int id, String text, int startPosition, int endPosition) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Selection is stored as spans on the buffer, which is where onCreateInputConnection and
        // the text dump read it back.
        Selection.setSelection(spannableStringBuilder, startPosition, endPosition);
        editableTable.put(id, spannableStringBuilder);
    }

    public void detachEditable(int id) {
        editableTable.remove(id);
    }

    public Editable getEditable(int id) {
        return editableTable.get(id);
    }

    /**
     * Still returns the last id after the one-shot flag has been cleared.
     */
    public int getLastKeyboardTargetHandleId() {
        return keyboardTargetHandleId;
    }

    public void setKeyboardTargetHandleId(int keyboardTargetHandleId) {
        this.keyboardTargetHandleId = keyboardTargetHandleId;
        keyboardTargetSet = true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        listener.onDebugMessage("onCreateInputConnection()");

        // Returning null tells the framework this view offers no input connection right now.
        if (keyboardTargetSet == false) {
            return null;
        }

        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;

        InputConnection ic = new IMEModuleInputConnection(this, listener);
        Editable editable = editableTable.get(keyboardTargetHandleId);
        outAttrs.initialSelStart = Selection.getSelectionStart(editable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(editable);
        outAttrs.initialCapsMode = ic.getCursorCapsMode(outAttrs.inputType);

        keyboardTargetSet = false;

        return ic;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is consumed; the key-down goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onKeyboardCloseButton();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
