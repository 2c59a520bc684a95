/*
 * Stand-in for the game's native patcher plug-in (host code that is not part of this
 * repository). In the game these are native methods; here each keeps the last values it was
 * handed, under its own name, so a run can show them.
 */
package com.callalin.pub.bar.jni;

import java.util.HashMap;
import java.util.Map;

public class NXPatcherJNICallback {
    public static final Map<String, Object[]> lastCalls = new HashMap<>();

    private static void keep(String method, Object... values) {
        lastCalls.put(method, values);
    }

    public static void nativePatcherInitResult(boolean success, int errCode, String errMessage) {
        keep("nativePatcherInitResult", success, errCode, errMessage);
    }

    public static void nativeCheckBuildResult(int status, int errCode, String errMessage) {
        keep("nativeCheckBuildResult", status, errCode, errMessage);
    }

    public static void nativeCheckResourceProgress(int progress, int total) {
        keep("nativeCheckResourceProgress", progress, total);
    }

    public static void nativeCheckResourceResult(int status, long totalByte, long downloadedByte, int totalFileCount,
                                                 int downloadedFileCount, long currentTotalByte, long currentDownloadedByte,
                                                 int currentTotalFileCount, int currentDownloadedFileCount, String groupKeys,
                                                 String groupValues, int targetPatchVersion, int errCode, String errMessage) {
        keep("nativeCheckResourceResult", status, totalByte, downloadedByte, totalFileCount, downloadedFileCount,
                currentTotalByte, currentDownloadedByte, currentTotalFileCount, currentDownloadedFileCount, groupKeys,
                groupValues, targetPatchVersion, errCode, errMessage);
    }

    public static void nativeOnComplete(String resourceKeys, String resourceValues, int totalFailCount, int errCode, String errMessage) {
        keep("nativeOnComplete", resourceKeys, resourceValues, totalFailCount, errCode, errMessage);
    }

    public static void nativeOnDownloadProgress(long totalByte, long downloadedByte, int totalFileCount, int downloadedFileCount,
                                                long currentTotalByte, long currentDownloadedByte, int currentTotalFileCount,
                                                int currentDownloadedFileCount, String groupKeys, String groupValues,
                                                int targetPatchVersion) {
        keep("nativeOnDownloadProgress", totalByte, downloadedByte, totalFileCount, downloadedFileCount, currentTotalByte,
                currentDownloadedByte, currentTotalFileCount, currentDownloadedFileCount, groupKeys, groupValues,
                targetPatchVersion);
    }

    public static void nativeOnFileDownloaded(String completeUrl, String filePath) {
        keep("nativeOnFileDownloaded", completeUrl, filePath);
    }

    public static void nativeOnCheckPatchVersionResult(int status, int errCode, String errMessage) {
        keep("nativeOnCheckPatchVersionResult", status, errCode, errMessage);
    }

    public static void nativeOnValidateResourceProgress(int progress, int total) {
        keep("nativeOnValidateResourceProgress", progress, total);
    }

    public static void nativeOnValidateResourceResult(int errCode, String errMessage) {
        keep("nativeOnValidateResourceResult", errCode, errMessage);
    }
}
