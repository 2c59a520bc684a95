/*
 * Stand-in for the Unity engine's player view (the engine is the host program and is not part of
 * this repository): an empty FrameLayout that records whether it is running and keeps every
 * message sent to the Unity side, so a run can show them.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each entry is {gameObject, method, argument}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[] {gameObject, method, argument});
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
