/*
 * Connects the Android soft keyboard and hardware editing keys to text kept per integer handle,
 * using an IMEModuleView added under the UnityPlayer view as the focus and input target. Each
 * public method posts its work with runOnUiThread, so requests from other threads run in call
 * order, and requests from the UI thread run at once. Editing methods take the Editable that
 * view.getEditable returns for a handle. They treat the selection start as the anchor and the
 * selection end as the moving caret, and report an IMETextDump through onContentUpdate after a
 * change. Callbacks raised by the view pass through IMEModuleEventListenerWrapper, while callbacks
 * raised here go to the listener directly.
 */
package com.garlarel.mm.ime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.garlarel.mm.MMUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class IMEModule {

    MMUnityPlayerActivity activity;
    IMEModuleView view;
    UnityPlayer parentView;
    /**
     * Gets the callbacks raised by this class without the wrapper; they already run inside posted
     * UI-thread lambdas or the layout listener.
     */
    IIMEModuleEventListener listener;

    public IMEModule(MMUnityPlayerActivity unityPlayerActivity, UnityPlayer playerView, IIMEModuleEventListener eventListener) {

        activity = unityPlayerActivity;
        parentView = playerView;
        listener = eventListener;

        // The view gets the wrapper rather than the raw listener, so its callbacks are re-posted
        // to the UI thread; it is built from the application context, not the activity.
        view = new IMEModuleView(activity.getApplicationContext(), new IMEModuleEventListenerWrapper(unityPlayerActivity, eventListener));
        // Attaching the view gives it the window token that hideKeyboard passes to
        // hideSoftInputFromWindow, and lets it take focus in showKeyboard.
        parentView.addView(view);

        ViewTreeObserver observer = parentView.getViewTreeObserver();
        // Runs after each global layout pass and reports the player height minus the visible frame
        // height, e.g. a 2000 px player with a visible frame from 0 to 1200 gives 800; layouts
        // unrelated to the keyboard fire it too, so the same value can repeat.
        observer.addOnGlobalLayoutListener(() -> {
            int height = parentView.getHeight();
            Rect rect = new Rect();
            parentView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom - rect.top;
            eventListener.onKeyboardHeightChanged(height - visibleHeight);
        });

        // Only ACTION_DOWN of the six handled keys is consumed; their key-up events and all other
        // keys return false for default handling. The handle is read from the view when the key
        // arrives, and because onKey runs on the UI thread, the edit each do method posts runs
        // immediately.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doBackspace(handleId);
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doLeftArrow(handleId, event.isShiftPressed());
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doRightArrow(handleId, event.isShiftPressed());
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_MOVE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doHome(handleId, event.isShiftPressed());
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_MOVE_END && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doEnd(handleId, event.isShiftPressed());
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_FORWARD_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int handleId = view.getLastKeyboardTargetHandleId();
                    doDelete(handleId);
                    return true;
                }
                return false;
            }
        });
    }

    // 에디터블 데이터를 초기화합니다.
    public void setEditable(int handleId, String content, int selectionStart, int selectionEnd) {
        activity.runOnUiThread(() -> view.attachEditable(handleId, content, selectionStart, selectionEnd));
    }

    // 에디터블 데이터를 변경합니다.
    public void updateEditable(int handleId, String content, int selectionStart, int selectionEnd) {
        activity.runOnUiThread(() -> {

            Editable editable = view.getEditable(handleId);

            boolean notifyUpdate = false;

            // Text is replaced only when it differs; clearSpans after clear also drops the
            // selection and composing spans, which is why notifyUpdate then forces the selection
            // to be set again below.
            if(!content.equals(editable.toString())) {
                notifyUpdate = true;
                editable.clear();
                editable.clearSpans();
                editable.append(content);
            }

            // With unchanged text the selection is rewritten only if an end differs, e.g. a
            // request for 2..2 while the Editable already holds 2..2 changes nothing and sends no
            // onContentUpdate.
            if((notifyUpdate || selectionStart != Selection.getSelectionStart(editable) || selectionEnd != Selection.getSelectionEnd(editable))) {
                notifyUpdate = true;
                Selection.setSelection(editable, selectionStart, selectionEnd);
                InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The -1 candidate positions tell the input method there is no composing region
                // after this change from outside.
                manager.updateSelection(view, selectionStart, selectionEnd, -1, -1);
            }

            if(notifyUpdate) {
                listener.onContentUpdate(handleId, new IMETextDump(editable));
            }
        });
    }

    // 가상 키보드를 보여줍니다.
    public void showKeyboard(int keyboardTargetHandleId) {
        activity.runOnUiThread(() -> {
            // Focus comes first so showSoftInput has a focused view.
            view.requestFocus();
            view.setKeyboardTargetHandleId(keyboardTargetHandleId);
            InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system
            // may decline to show the keyboard.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    // 가상 키보드를 숨깁니다.
    public void hideKeyboard() {
        activity.runOnUiThread(() -> {
            InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard however it was shown; focus is cleared only after the
            // hide request.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        });
    }

    // 백스페이스키 입력을 수행합니다.
    public void doBackspace(int handleId) {
        activity.runOnUiThread(() -> {

            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            // Selection.getSelectionStart and getSelectionEnd return -1 when the Editable has no
            // selection, so there is no caret to work from; every key method below opens with the
            // same guard.
            if(start < 0 || end < 0) {
                return;
            }

            // A collapsed caret deletes backwards; at position 0 there is nothing before it, so
            // nothing changes and no update is sent.
            if (end - start == 0) {
                if (end <= 0) {
                    return;
                }

                // EditableUtils decides how far back the deletion reaches; the range from that
                // offset to the caret is removed and the caret lands on the offset.
                int offset = EditableUtils.getOffsetForBackspaceKey(editable, start);
                editable.delete(offset, end);

                Selection.setSelection(editable, offset);

            } else {
                // A non-empty selection is removed as a whole and the caret is placed at the
                // selection start.
                editable.delete(start, end);
                Selection.setSelection(editable, start);
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }

    // 좌화살표키 입력을 수행합니다.
    public void doLeftArrow(int handleId, boolean shiftPressed) {
        activity.runOnUiThread(() -> {
            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            if(start < 0 || end < 0) {
                return;
            }

            // Collapsed means start equals end; otherwise start and end may be in either order
            // because start is the anchor.
            boolean unselected = end - start == 0;

            if(shiftPressed) {
                if(unselected) {

                    // Do nothing if at start of text
                    if (start <= 0) {
                        return;
                    }
                    // Extends by moving only the caret end, e.g. text abc with caret 2 becomes
                    // anchor 2, end 1.
                    Selection.setSelection(editable, start, end - 1);
                }
                else {
                    if(start > end) {
                        // The selection already reaches left of the anchor; stop when its moving
                        // end is at 0.
                        if (end <= 0) {
                            return;
                        }
                        Selection.setSelection(editable, start, end - 1);
                    }
                    else {
                        // Shrinks a forward selection, e.g. 1..3 becomes 1..2, or collapses it
                        // when it was one character wide.
                        Selection.setSelection(editable, start, end - 1);
                    }
                }
            }
            else {
                if(unselected) {

                    // Do nothing if at start of text
                    if (end <= 0) {
                        return;
                    }
                    Selection.setSelection(editable, end - 1);
                }
                else {
                    // Without shift a selection collapses to its left edge, e.g. 4..1 and 1..4
                    // both give a caret at 1.
                    Selection.setSelection(editable, start <= end ? start : end);
                }
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }


    // 오른쪽 화살표키 입력을 수행합니다.
    public void doRightArrow(int handleId, boolean shiftPressed) {
        activity.runOnUiThread(() -> {
            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            if(start < 0 || end < 0) {
                return;
            }

            boolean unselected = end - start == 0;

            if(shiftPressed) {

                int textLength = editable.length();

                if(unselected) {

                    // Do nothing if at end of text
                    if (end >= textLength) {
                        return;
                    }
                    Selection.setSelection(editable, start, end + 1);
                }
                else {
                    // A forward selection grows only while its end is short of the text length; a
                    // backward one (start > end) has room to move toward the anchor, since the
                    // anchor is at most the length.
                    if(start <= end) {
                        if (end >= textLength) {
                            return;
                        }
                        Selection.setSelection(editable, start, end + 1);
                    }
                    else {
                        Selection.setSelection(editable, start, end + 1);
                    }
                }
            }
            else {

                if(unselected) {

                    // Do nothing if at end of text
                    if (end >= editable.length()) {
                        return;
                    }
                    Selection.setSelection(editable, end + 1);
                }
                else {
                    // Without shift a selection collapses to its right edge, e.g. 4..1 gives a
                    // caret at 4.
                    Selection.setSelection(editable, start > end ? start : end);
                }
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }

    // HOME키 입력을 수행합니다.
    public void doHome(int handleId, boolean shiftPressed) {

        activity.runOnUiThread(() -> {
            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            if(start < 0 || end < 0) {
                return;
            }

            boolean unselected = end - start == 0;

            if(shiftPressed) {
                if(unselected) {

                    // Do nothing if at start of text
                    if (start <= 0) {
                        return;
                    }
                    // Extends from the anchor to the start of the text, e.g. caret 3 becomes
                    // anchor 3, end 0.
                    Selection.setSelection(editable, start, 0);
                }
                else {

                    // Do nothing if at start of text
                    if(start > end) {
                        // A backward selection whose end is already 0 has nothing left to extend.
                        if (end <= 0) {
                            return;
                        }
                        Selection.setSelection(editable, start, 0);
                    }
                    else {
                        Selection.setSelection(editable, start, 0);
                    }
                }
            }
            else {

                // Without shift any selection, or a caret past 0, collapses to 0; a caret already
                // at 0 returns without an update.
                if(!unselected || start > 0) {
                    Selection.setSelection(editable, 0);
                }
                else {
                    return;
                }
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }

    // END키 입력을 수행합니다.
    public void doEnd(int handleId, boolean shiftPressed) {

        activity.runOnUiThread(() -> {
            int size;

            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            if(start < 0 || end < 0) {
                return;
            }

            boolean unselected = end - start == 0;
            size = editable.length();

            if(shiftPressed) {

                // Shift+End keeps the anchor and moves the end to the text length, e.g. text hello
                // with caret 2 becomes 2..5; if the end is already there, nothing is sent.
                if(end >= size) {
                    return;
                }

                Selection.setSelection(editable, start, size);
            }
            else {

                // Do nothing if at end of text
                if (unselected && end >= size) {
                    return;
                }
                // Collapses any selection to a caret at the text length, even one whose end is
                // already there.
                Selection.setSelection(editable, size);
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }

    // 삭제 키 입력을 수행합니다.
    public void doDelete(int handleId) {
        activity.runOnUiThread(() -> {

            Editable editable = view.getEditable(handleId);
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            if(start < 0 || end < 0) {
                return;
            }

            // A collapsed caret deletes exactly one char index forward, e.g. abc with caret 1
            // becomes ac with the caret still at 1; at the end of the text nothing happens.
            if (end - start == 0) {

                if (end >= editable.length()) {
                    return;
                }

                editable.delete(start, end + 1);
                Selection.setSelection(editable, start);

            } else {
                editable.delete(start, end);
                Selection.setSelection(editable, start);
            }

            listener.onContentUpdate(handleId, new IMETextDump(editable));
        });
    }

    /**
     * Re-posts each callback through the activity's runOnUiThread: when called on the UI thread it
     * runs inline, and from any other thread it is queued in order.
     */
    private class IMEModuleEventListenerWrapper implements IIMEModuleEventListener {

        private final Activity activity;
        private final IIMEModuleEventListener listener;

        public IMEModuleEventListenerWrapper(Activity activity, IIMEModuleEventListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onDebugMessage(String message) {
            activity.runOnUiThread(() -> listener.onDebugMessage(message));
        }

        @Override
        public void onKeyboardCloseButton() {
            activity.runOnUiThread(() -> listener.onKeyboardCloseButton());
        }

        @Override
        public void onRequestEditableLock() {
            activity.runOnUiThread(() -> listener.onRequestEditableLock());
        }

        @Override
        public void onRequestEditableUnlock() {
            activity.runOnUiThread(() -> listener.onRequestEditableUnlock());
        }

        @Override
        public void onContentUpdate(int handleId, IMETextDump dump) {
            activity.runOnUiThread(() -> listener.onContentUpdate(handleId, dump));
        }

        @Override
        public void onKeyboardClosed(int handleId) {
            activity.runOnUiThread(() -> listener.onKeyboardClosed(handleId));
        }

        @Override
        public void onKeyboardHeightChanged(float keyboardHeight) {
            activity.runOnUiThread(() -> listener.onKeyboardHeightChanged(keyboardHeight));
        }
    }
}
