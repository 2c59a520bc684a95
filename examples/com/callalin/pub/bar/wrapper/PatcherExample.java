/*
 * Plays the patcher's side against JavaPatcherHandler, whose static getters each return a handler
 * for one stage. Calling a handler's result method feeds one event toward the native bridge: init
 * success, a resource check with status 1, download progress, completion with an empty map, and a
 * version check failing with error 404. NXPatcherJNICallback.lastCalls is then printed as each
 * bridge method name with the values recorded for it.
 */
package com.callalin.pub.bar.wrapper;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;
import com.callalin.pub.bar.jni.NXPatcherJNICallback;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Patcher bridge: plays the patcher's part (init, resource check, download) through the handlers
 * and prints what reached the native bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PatcherExample {

    @Test
    public void run() {
        // LinkedHashMap keeps insertion order, so any listing of the groups shows base before
        // voice.
        Map<String, String> groups = new LinkedHashMap<>();
        groups.put("base", "120");
        groups.put("voice", "45");
        NXPatcher.DownloadInformation info = new NXPatcher.DownloadInformation(groups,
                new NXPatcherDownloadSize(165_000_000L, 0, 30, 0), new NXPatcherDownloadSize(120_000_000L, 0, 20, 0), 42);

        JavaPatcherHandler.GetInitHandler().onInitResult(true, null);
        JavaPatcherHandler.GetCheckResourceHandler().onCheckResourceResult(
                new NXPatcher.PatchStatus(new NXPatcher.Status(1)), info, null);
        JavaPatcherHandler.GetDownloadHandler().onDownloadProgress(info);
        JavaPatcherHandler.GetDownloadHandler().onComplete(new LinkedHashMap<>(), 0, null);
        // A null result paired with an error takes the failure path of the version check.
        JavaPatcherHandler.GetCheckPatchVersionHandler().onCheckPatchVersionResult(null, new NXPatcher.Error(404, "no such version"));

        NXPatcherJNICallback.lastCalls.forEach((method, values) ->
                System.out.println(method + " " + Arrays.toString(values)));
    }
}
