/*
 * Exercises the IME module that MainActivity creates when Unity asks for one. The module's input
 * view is attached to the UnityPlayer, it holds the text and selection of an editable per handle
 * id, and it turns hardware keys and InputConnection edits into text dumps sent to a listener.
 * Recorder stands in for the Unity side, logging events as strings and keeping every dump so tests
 * can read the latest text, selection and composition ranges. Setting an editable reports nothing,
 * updating one reports only a change, and keys report only when they change the text or selection.
 */
package com.garlarel.mm.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.callalin.garlarel.mm.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMEModuleTest {

    /** Records what the module reports, as the Unity side would receive it. */
    static class Recorder implements IIMEModuleEventListener {
        /**
         * Event names in arrival order: close, lock, unlock, and update or closed followed by the
         * handle id.
         */
        final List<String> events = new ArrayList<>();
        final List<IMETextDump> dumps = new ArrayList<>();
        /**
         * Starts at -1 so a test can tell a reported height of 0 from no report at all.
         */
        float keyboardHeight = -1;

        /**
         * Debug messages are dropped so events holds only state reports.
         */
        @Override public void onDebugMessage(String message) { }
        @Override public void onKeyboardCloseButton() { events.add("close"); }
        @Override public void onRequestEditableLock() { events.add("lock"); }
        @Override public void onRequestEditableUnlock() { events.add("unlock"); }
        @Override public void onContentUpdate(int handleId, IMETextDump editable) { events.add("update " + handleId); dumps.add(editable); }
        @Override public void onKeyboardClosed(int handleId) { events.add("closed " + handleId); }
        @Override public void onKeyboardHeightChanged(float height) { keyboardHeight = height; }

        IMETextDump last() {
            // Latest dump; callers use it only after at least one report, since on an empty list
            // get(-1) throws.
            return dumps.get(dumps.size() - 1);
        }
    }

    MainActivity activity;
    Recorder recorder;
    IMEModule module;

    @Before
    public void createModuleAsUnityDoes() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recorder = new Recorder();
        // The listener must be registered before the request, because the created module reaches
        // the test only through it.
        activity.setGlobalEventListener(created -> module = created);
        activity.requestCreateIMEModule(recorder);
    }

    void key(int keyCode, boolean shift) {
        // Only a key-down is sent, with shift as the sole meta state.
        module.view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, shift ? KeyEvent.META_SHIFT_ON : 0));
    }

    void assertSelection(int start, int end) {
        // start stays at the anchor while end follows the moving edge, as the arrow test shows
        // with start fixed at 2.
        assertEquals(start, recorder.last().selectionRange.start);
        assertEquals(end, recorder.last().selectionRange.end);
    }

    @Test
    public void requestCreatesTheModuleOnThePlayerAndReportsKeyboardHeight() {
        assertNotNull(module);
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The module's view is added straight to the UnityPlayer, the first child of the content
        // frame.
        assertSame(player, module.view.getParent());

        // A global layout pass makes the module report the keyboard height as the player's height
        // minus the visible display frame's height.
        player.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect frame = new Rect();
        player.getWindowVisibleDisplayFrame(frame);
        assertEquals(player.getHeight() - frame.height(), recorder.keyboardHeight, 0f);
    }

    @Test
    public void showKeyboardFocusesTheViewOnTheTarget() {
        // With the editable set, showKeyboard(7) focuses the view, records 7 as the target and
        // opens the soft input.
        module.setEditable(7, "hello", 5, 5);
        module.showKeyboard(7);
        assertTrue(module.view.isFocused());
        assertEquals(7, module.view.getLastKeyboardTargetHandleId());
        InputMethodManager manager = activity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(manager).isSoftInputVisible());

        module.hideKeyboard();
        // hideKeyboard closes the soft input again.
        assertFalse(shadowOf(manager).isSoftInputVisible());
    }

    @Test
    public void backspaceRemovesTheWholeCharacterBeforeTheCaret() {
        // The text is "a" plus one character stored as a surrogate pair, so the caret at 3 sits
        // after both halves; backspace removes the pair together, leaving "a" with the caret at 1.
        module.setEditable(7, "a\uD83D\uDE00", 3, 3);
        module.showKeyboard(7);
        key(KeyEvent.KEYCODE_DEL, false);
        assertEquals("a", recorder.last().text);
        assertSelection(1, 1);

        // With "ell" selected (1 to 4), backspace deletes only the selection, giving "ho" with the
        // caret at 1.
        module.setEditable(7, "hello", 1, 4);
        key(KeyEvent.KEYCODE_DEL, false);
        assertEquals("ho", recorder.last().text);
        assertSelection(1, 1);
    }

    @Test
    public void deleteRemovesTheCharacterAfterTheCaretOrTheSelection() {
        module.setEditable(7, "abcd", 2, 2);
        module.showKeyboard(7);
        // Forward delete at 2 removes "c" and leaves the caret in place.
        key(KeyEvent.KEYCODE_FORWARD_DEL, false);
        assertEquals("abd", recorder.last().text);
        assertSelection(2, 2);

        module.setEditable(7, "abcd", 0, 3);
        // With 0 to 3 selected, forward delete removes "abc" rather than the character after the
        // caret.
        key(KeyEvent.KEYCODE_FORWARD_DEL, false);
        assertEquals("d", recorder.last().text);
    }

    @Test
    public void arrowsHomeAndEndMoveOrExtendTheSelection() {
        module.setEditable(7, "hello", 3, 3);
        module.showKeyboard(7);

        // Trace from caret 3: left gives 2,2; shift-right extends to 2,3; plain left collapses to
        // 2,2 instead of moving on; shift-left extends backwards to 2,1; plain right collapses to
        // 2,2; shift-home and shift-end keep anchor 2 and move the end to 0 and then 5; plain home
        // and end collapse to 0 and 5.
        key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertSelection(2, 2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        assertSelection(2, 3);
        key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertSelection(2, 2);
        key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        assertSelection(2, 1);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertSelection(2, 2);
        key(KeyEvent.KEYCODE_MOVE_HOME, true);
        assertSelection(2, 0);
        key(KeyEvent.KEYCODE_MOVE_END, true);
        assertSelection(2, 5);
        key(KeyEvent.KEYCODE_MOVE_HOME, false);
        assertSelection(0, 0);
        key(KeyEvent.KEYCODE_MOVE_END, false);
        assertSelection(5, 5);
        // One dump per key and none from setEditable or showKeyboard: nine keys, nine dumps.
        assertEquals(9, recorder.dumps.size());
    }

    @Test
    public void keysAtTheEdgesOfTheTextReportNothing() {
        // At caret 0 nothing can be deleted backwards or moved left, so none of these keys
        // reports.
        module.setEditable(7, "ab", 0, 0);
        module.showKeyboard(7);
        key(KeyEvent.KEYCODE_DEL, false);
        key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        key(KeyEvent.KEYCODE_MOVE_HOME, false);
        key(KeyEvent.KEYCODE_MOVE_HOME, true);

        // The same holds at the end of "ab" for forward delete, right and end, and the list stays
        // empty, so setEditable reports nothing either.
        module.setEditable(7, "ab", 2, 2);
        key(KeyEvent.KEYCODE_FORWARD_DEL, false);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        key(KeyEvent.KEYCODE_MOVE_END, false);
        key(KeyEvent.KEYCODE_MOVE_END, true);
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void updateEditableReportsOnlyAChange() {
        module.setEditable(7, "hello", 5, 5);
        // Same text and selection as already held: no report.
        module.updateEditable(7, "hello", 5, 5);
        assertTrue(recorder.events.isEmpty());

        // A changed text and caret produce exactly one update.
        module.updateEditable(7, "help", 4, 4);
        assertEquals(1, recorder.events.size());
        assertEquals("help", recorder.last().text);
        assertSelection(4, 4);
    }

    @Test
    public void backKeyUpReportsTheCloseButton() {
        // Back key-down reports nothing; only key-up reports the close button and is consumed.
        module.view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(recorder.events.isEmpty());
        assertTrue(module.view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("close", recorder.events.get(0));
    }

    @Test
    public void inputConnectionEditsSendDumpsWithComposingRanges() {
        module.setEditable(7, "hi", 2, 2);
        module.showKeyboard(7);
        // Creating the connection reports the current editable at once.
        InputConnection connection = module.view.onCreateInputConnection(new EditorInfo());
        assertEquals("hi", recorder.last().text);

        // Composing "yo" inserts at the caret, so every composition range is 2 to 4 of "hiyo".
        connection.setComposingText("yo", 1);
        assertEquals("hiyo", recorder.last().text);
        assertTrue(recorder.last().compositionRanges.length > 0);
        for (IMETextDump.Range range : recorder.last().compositionRanges) {
            assertEquals(2, range.start);
            assertEquals(4, range.end);
        }

        // Finishing composition keeps the text and clears all ranges.
        connection.finishComposingText();
        assertEquals(0, recorder.last().compositionRanges.length);

        // Marks the existing "hi" as the composing region.
        connection.setComposingRegion(0, 2);
        assertEquals(0, recorder.last().compositionRanges[0].start);
        assertEquals(2, recorder.last().compositionRanges[0].end);

        // Committing replaces that region, so "hi" becomes "Hey" and the text reads "Heyyo";
        // newCursorPosition 1 puts the caret after the inserted text, at 3.
        connection.commitText("Hey", 1);
        assertEquals("Heyyo", recorder.last().text);
        assertSelection(3, 3);

        connection.setSelection(0, 5);
        assertSelection(0, 5);
        // Every update carries handle 7, the keyboard target.
        assertTrue(recorder.events.stream().allMatch(e -> !e.startsWith("update") || e.equals("update 7")));
    }

    @Test
    public void nestedBatchEditsLockOnceAndAClosedConnectionRefusesBatches() {
        module.setEditable(7, "hi", 2, 2);
        module.showKeyboard(7);
        InputConnection connection = module.view.onCreateInputConnection(new EditorInfo());
        // Cleared so only the batch events are compared.
        recorder.events.clear();

        // Nested begins request one lock, and only the outermost end requests the unlock.
        assertTrue(connection.beginBatchEdit());
        assertTrue(connection.beginBatchEdit());
        assertTrue(connection.endBatchEdit());
        assertTrue(connection.endBatchEdit());
        assertEquals(List.of("lock", "unlock"), recorder.events);

        connection.beginBatchEdit();
        // Closing with a batch still open ends it, so the unlock arrives; update events are
        // filtered out because only the lock pairing is checked.
        connection.closeConnection();
        recorder.events.removeIf(event -> event.startsWith("update"));
        assertEquals(List.of("lock", "unlock", "lock", "unlock"), recorder.events);
        // Once closed, the connection refuses new batches.
        assertFalse(connection.beginBatchEdit());
    }

    @Test
    public void noConnectionWithoutAPendingTarget() {
        module.setEditable(7, "hi", 2, 2);
        // Without showKeyboard there is no pending target, so no connection is made.
        assertNull(module.view.onCreateInputConnection(new EditorInfo()));
        module.showKeyboard(7);
        assertNotNull(module.view.onCreateInputConnection(new EditorInfo()));
        // The first connection takes the pending target, so a second request gets null.
        assertNull(module.view.onCreateInputConnection(new EditorInfo()));
    }
}
