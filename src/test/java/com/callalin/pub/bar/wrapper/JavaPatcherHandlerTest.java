/*
 * Checks that each handler returned by JavaPatcherHandler's static getters flattens a patcher
 * callback into one call on the native bridge. NXPatcherJNICallback.lastCalls records that call
 * under the native method's name. Errors become a code and a message, or 0 and null when absent,
 * and a missing status becomes -1. Each download size becomes its four fields, and group maps
 * become their keys and their values, each joined with "|". Download progress is throttled, so
 * updates reach the bridge at most once per 100 ms window.
 */
package com.callalin.pub.bar.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;
import com.callalin.pub.bar.jni.NXPatcherJNICallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class JavaPatcherHandlerTest {
    /**
     * One error serves every failure case, so code 5 and "timed out" mark where the error lands in
     * each argument array.
     */
    private final NXPatcher.Error error = new NXPatcher.Error(5, "timed out");

    @Before
    public void clear() {
        // lastCalls is static and keeps the latest argument array per method across tests, so it
        // is emptied before each one.
        NXPatcherJNICallback.lastCalls.clear();
    }

    private static Object[] sent(String method) {
        return NXPatcherJNICallback.lastCalls.get(method);
    }

    private static NXPatcher.DownloadInformation info(Map<String, String> groups, int version) {
        // Distinct numbers in the two sizes let each assertion pin the position of every field;
        // the last argument is the version.
        return new NXPatcher.DownloadInformation(groups, new NXPatcherDownloadSize(100, 40, 10, 4),
                new NXPatcherDownloadSize(50, 20, 5, 2), version);
    }

    @Test
    public void errorsReachTheBridgeAsCodeAndMessage() {
        JavaPatcherHandler.GetInitHandler().onInitResult(false, error);
        assertArrayEquals(new Object[] {false, 5, "timed out"}, sent("nativePatcherInitResult"));
        JavaPatcherHandler.GetInitHandler().onInitResult(true, null);
        // A null error is sent as code 0 and a null message.
        assertArrayEquals(new Object[] {true, 0, null}, sent("nativePatcherInitResult"));

        JavaPatcherHandler.GetCheckBuildHandler().onCheckBuildResult(new NXPatcher.BuildStatus(new NXPatcher.Status(2)), error);
        // A build status is sent as the code of its wrapped status.
        assertArrayEquals(new Object[] {2, 5, "timed out"}, sent("nativeCheckBuildResult"));

        JavaPatcherHandler.GetCheckPatchVersionHandler().onCheckPatchVersionResult(null, error);
        // A null patch status is sent as -1 in place of its code.
        assertArrayEquals(new Object[] {-1, 5, "timed out"}, sent("nativeOnCheckPatchVersionResult"));
        JavaPatcherHandler.GetCheckPatchVersionHandler().onCheckPatchVersionResult(new NXPatcher.PatchStatus(new NXPatcher.Status(1)), null);
        assertArrayEquals(new Object[] {1, 0, null}, sent("nativeOnCheckPatchVersionResult"));

        JavaPatcherHandler.GetCheckResourceHandler().onCheckResourceResult(null, null, error);
        // With no status and no information, every size field and the version are zero and both
        // group strings are null.
        assertArrayEquals(new Object[] {-1, 0L, 0L, 0, 0, 0L, 0L, 0, 0, null, null, 0, 5, "timed out"},
                sent("nativeCheckResourceResult"));

        JavaPatcherHandler.GetDownloadHandler().onComplete(null, 3, error);
        // A null file map sends null for both joined strings; an empty map sends empty strings
        // instead, as the last test shows.
        assertArrayEquals(new Object[] {null, null, 3, 5, "timed out"}, sent("nativeOnComplete"));

        JavaPatcherHandler.GetValidateResourceHandler().onValidateResourceResult(error);
        assertArrayEquals(new Object[] {5, "timed out"}, sent("nativeOnValidateResourceResult"));
    }

    @Test
    public void resourceResultSendsSizesAndJoinedGroups() {
        // Insertion order is kept, so the joined keys "a|b" line up with the joined values "1|2".
        Map<String, String> groups = new LinkedHashMap<>();
        groups.put("a", "1");
        groups.put("b", "2");
        JavaPatcherHandler.GetCheckResourceHandler().onCheckResourceResult(
                new NXPatcher.PatchStatus(new NXPatcher.Status(3)), info(groups, 12), null);
        // Argument order: status, the four fields of the first size, the four of the second,
        // joined keys, joined values, version, error code, error message.
        assertArrayEquals(new Object[] {3, 100L, 40L, 10, 4, 50L, 20L, 5, 2, "a|b", "1|2", 12, 0, null},
                sent("nativeCheckResourceResult"));

        JavaPatcherHandler.GetCheckResourceHandler().onCheckResourceProgress(7, 9);
        assertArrayEquals(new Object[] {7, 9}, sent("nativeCheckResourceProgress"));
        JavaPatcherHandler.GetValidateResourceHandler().onValidateResourceProgress(1, 2);
        assertArrayEquals(new Object[] {1, 2}, sent("nativeOnValidateResourceProgress"));
    }

    @Test
    public void downloadProgressReachesTheBridgeAtMostEvery100Ms() throws InterruptedException {
        // Waiting longer than the throttle window keeps an earlier progress call from causing the
        // first update to be dropped.
        Thread.sleep(150);
        JavaPatcherHandler.GetDownloadHandler().onDownloadProgress(info(Collections.singletonMap("a", "1"), 1));
        // Sent within the same window, this update is dropped, so the bridge still holds the
        // version 1 arguments, with the single group sent as plain "a" and "1".
        JavaPatcherHandler.GetDownloadHandler().onDownloadProgress(info(null, 2));
        assertArrayEquals(new Object[] {100L, 40L, 10, 4, 50L, 20L, 5, 2, "a", "1", 1}, sent("nativeOnDownloadProgress"));

        Thread.sleep(150);
        JavaPatcherHandler.GetDownloadHandler().onDownloadProgress(info(null, 3));
        // After another full window the next update passes; index 10 is the version.
        assertEquals(3, sent("nativeOnDownloadProgress")[10]);
    }

    @Test
    public void downloadCompletionAndFilesReachTheBridge() {
        JavaPatcherHandler.GetDownloadHandler().onComplete(Collections.emptyMap(), 0, null);
        // An empty map joins to empty strings, and no error gives code 0 with a null message.
        assertArrayEquals(new Object[] {"", "", 0, 0, null}, sent("nativeOnComplete"));

        JavaPatcherHandler.GetDownloadHandler().onFileDownloaded("https://cdn.invalid/a.pak", "/data/a.pak");
        // Both the URL and the local path are passed unchanged.
        assertArrayEquals(new Object[] {"https://cdn.invalid/a.pak", "/data/a.pak"}, sent("nativeOnFileDownloaded"));
    }
}
