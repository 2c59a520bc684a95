/*
 * Bridges patcher callbacks to native code: each static handler implements one NXPatcher callback
 * interface and flattens its Java objects into primitives and strings before calling the matching
 * NXPatcherJNICallback native method. The public getters hand out these shared instances, so every
 * registration shares the same objects and the same progress throttle. Map data is sent as two
 * parallel strings, keys joined with "|" and values joined with "|" in the map's iteration order.
 * Errors become a code and a message, sent as 0 and null when there is no error.
 */
package com.callalin.pub.bar.wrapper;

import android.text.TextUtils;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;
import com.callalin.pub.bar.jni.NXPatcherJNICallback;

import java.util.Map;
import java.util.Set;

public class JavaPatcherHandler {

    /**
     * Time in ms of the last forwarded download progress event, shared by every progress call to
     * throttle forwarding; it starts at 0, so the first event always passes.
     */
    private static long prevDate;

    private static NXPatcher.IPatcherInitHandler patcherInitHandler = new NXPatcher.IPatcherInitHandler() {
        @Override
        public void onInitResult(boolean success, NXPatcher.Error error) {
            // 0 and null are what native code receives when initialisation reports no error.
            int errCode = 0;
            String errMessage = null;
            if (error != null) {
                errCode = error.getCode();
                errMessage = error.getMessage();
            }
            NXPatcherJNICallback.nativePatcherInitResult(success, errCode, errMessage);
        }
    };

    private static NXPatcher.ICheckBuildHandler checkBuildHandler = new NXPatcher.ICheckBuildHandler() {
        @Override
        public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
            // buildStatus is read without a null check, so this callback relies on the patcher
            // passing a status even alongside an error.
            int status = buildStatus.getStatus().getCode();
            int errCode = 0;
            String errMessage = null;
            if (error != null) {
                errCode = error.getCode();
                errMessage = error.getMessage();
            }
            NXPatcherJNICallback.nativeCheckBuildResult(status, errCode, errMessage);
        }
    };

    private static NXPatcher.ICheckResourceHandler checkResourceHandler = new NXPatcher.ICheckResourceHandler() {
        @Override
        public void onCheckResourceProgress(int resourceLoadProgress, int resourceLoadTotal) {
            // Progress counts are forwarded unchanged and unthrottled, unlike download progress.
            NXPatcherJNICallback.nativeCheckResourceProgress(
                resourceLoadProgress,
                resourceLoadTotal
            );
        }

        @Override
        public void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInfo, NXPatcher.Error error) {
            // On error native code receives status -1 and zero for every size, count and version.
            int status = -1;
            long totalByte = 0;
            long downloadedByte = 0;
            int totalFileCount = 0;
            int downloadedFileCount = 0;
            long currentTotalByte = 0;
            long currentDownloadedByte = 0;
            int currentTotalFileCount = 0;
            int currentDownloadedFileCount = 0;
            int currentTotalVersion = 0;

            String downloadGroupKeyStr = null;
            String downloadGroupValueStr = null;
            int errCode = 0;
            String errMessage = null;
            // Group keys and values are joined separately and pair up by position, e.g. {a=1, b=2}
            // gives "a|b" and "1|2"; they are sent even with an error, as long as the group is
            // non-empty.
            if (downloadInfo != null && downloadInfo.getDownloadGroup() != null && downloadInfo.getDownloadGroup().size() > 0) {
                Set<String> downloadGroupKeys = downloadInfo.getDownloadGroup().keySet();
                downloadGroupKeyStr = TextUtils.join("|", downloadGroupKeys);
                downloadGroupValueStr = TextUtils.join("|", downloadInfo.getDownloadGroup().values());
            }
            // On success downloadInfo and both size objects are dereferenced, so a success result
            // needs all of them non-null.
            if (error == null) {
                NXPatcherDownloadSize totalDownloadSize = downloadInfo.getTotalDownloadSize();
                NXPatcherDownloadSize currentDownloadSize = downloadInfo.getCurrentDownloadSize();
                status = patchStatus.getStatus().getCode();
                totalByte = totalDownloadSize.getTotalByte();
                downloadedByte = totalDownloadSize.getDownloadedByte();
                totalFileCount = totalDownloadSize.getTotalFileCount();
                downloadedFileCount = totalDownloadSize.getDownloadedFileCount();
                currentTotalByte = currentDownloadSize.getTotalByte();
                currentDownloadedByte = currentDownloadSize.getDownloadedByte();
                currentTotalFileCount = currentDownloadSize.getTotalFileCount();
                currentDownloadedFileCount = currentDownloadSize.getDownloadedFileCount();
                // The target patch version is what native code receives as its current total
                // version.
                currentTotalVersion = downloadInfo.getTargetPatchVersion();
            } else {
                errCode = error.getCode();
                errMessage = error.getMessage();
            }
            NXPatcherJNICallback.nativeCheckResourceResult(
                status,
                totalByte,
                downloadedByte,
                totalFileCount,
                downloadedFileCount,
                currentTotalByte,
                currentDownloadedByte,
                currentTotalFileCount,
                currentDownloadedFileCount,
                downloadGroupKeyStr,
                downloadGroupValueStr,
                currentTotalVersion,
                errCode,
                errMessage
            );
        }
    };

    private static NXPatcher.IDownloadHandler downloadHandler = new NXPatcher.IDownloadHandler() {
        @Override
        public void onComplete(Map<String, String> errorDownloadResourceList, int totalFailCount, NXPatcher.Error error) {
            String resourceInfoKeys = null;
            String resourceInfoValues = null;
            int errCode = 0;
            String errMessage = null;

            // On error the failed-resource key and value strings stay null; only the fail count,
            // code and message carry data.
            if (error != null) {
                errCode = error.getCode();
                errMessage = error.getMessage();
                NXPatcherJNICallback.nativeOnComplete(
                    resourceInfoKeys,
                    resourceInfoValues,
                    totalFailCount,
                    errCode,
                    errMessage
                );
            } else {
                // On success the failure map must be non-null; an empty map gives two empty
                // strings rather than null.
                Set<String> downloadKeys = errorDownloadResourceList.keySet();
                resourceInfoKeys = TextUtils.join("|", downloadKeys);

                resourceInfoValues = TextUtils.join("|", errorDownloadResourceList.values());

                NXPatcherJNICallback.nativeOnComplete(
                    resourceInfoKeys,
                    resourceInfoValues,
                    totalFailCount,
                    errCode,
                    errMessage
                );
            }
        }

        @Override
        public void onDownloadProgress(NXPatcher.DownloadInformation progress) {
            long date = System.currentTimeMillis();
            // Drops events that arrive within 100 ms of the last forwarded one, e.g. after a
            // forward at 1000 ms an event at 1050 is dropped and one at 1120 is sent; a dropped
            // final update is not replayed, and completion arrives through onComplete.
            if (date - prevDate > 100) {
                prevDate = date;
                String downloadGroupKeyStr = null;
                String downloadGroupValueStr = null;
                if (progress != null && progress.getDownloadGroup() != null && progress.getDownloadGroup().size() > 0) {
                    Set<String> downloadGroupKeys = progress.getDownloadGroup().keySet();
                    downloadGroupKeyStr = TextUtils.join("|", downloadGroupKeys);
                    downloadGroupValueStr = TextUtils.join("|", progress.getDownloadGroup().values());
                }

                // progress and both size objects are dereferenced here, so a progress event needs
                // them non-null even though the group check above tolerates a null progress.
                NXPatcherDownloadSize currentDownloadSize = progress.getCurrentDownloadSize();
                NXPatcherDownloadSize totalDownloadSize = progress.getTotalDownloadSize();
                // Totals for the whole patch go first, then the current download's figures, then
                // the group strings and the target version, matching the native parameter order.
                NXPatcherJNICallback.nativeOnDownloadProgress(
                    totalDownloadSize.getTotalByte(),
                    totalDownloadSize.getDownloadedByte(),
                    totalDownloadSize.getTotalFileCount(),
                    totalDownloadSize.getDownloadedFileCount(),
                    currentDownloadSize.getTotalByte(),
                    currentDownloadSize.getDownloadedByte(),
                    currentDownloadSize.getTotalFileCount(),
                    currentDownloadSize.getDownloadedFileCount(),
                    downloadGroupKeyStr,
                    downloadGroupValueStr,
                    progress.getTargetPatchVersion()
                );
            }
        }

        @Override
        public void onFileDownloaded(String completeUrl, String filePath) {
            // URL and file path are forwarded unchanged and unthrottled for every file.
            NXPatcherJNICallback.nativeOnFileDownloaded(completeUrl, filePath);
        }
    };

    private static NXPatcher.ICheckPatchVersionHandler checkPatchVersionHandler = new NXPatcher.ICheckPatchVersionHandler() {
        @Override
        public void onCheckPatchVersionResult(NXPatcher.PatchStatus patchStatus, NXPatcher.Error error) {
            // -1 stands in for the status when an error is reported; on success the error code is
            // 0 and the message null.
            if (error != null) {
                NXPatcherJNICallback.nativeOnCheckPatchVersionResult(-1, error.getCode(), error.getMessage());
            } else {
                NXPatcherJNICallback.nativeOnCheckPatchVersionResult(patchStatus.getStatus().getCode(), 0, null);
            }
        }
    };

    private static NXPatcher.IValidateResourceHandler validateResourceHandler = new NXPatcher.IValidateResourceHandler() {
        @Override
        public void onValidateResourceProgress(int resourceProgress, int resourceTotal) {
            NXPatcherJNICallback.nativeOnValidateResourceProgress(resourceProgress, resourceTotal);
        }

        @Override
        public void onValidateResourceResult(NXPatcher.Error error) {
            int errCode = 0;
            String errMessage = null;
            if(error != null) {
                errCode = error.getCode();
                errMessage = error.getMessage();
            }
            // An error code of 0 with a null message tells native code that validation succeeded.
            NXPatcherJNICallback.nativeOnValidateResourceResult(errCode, errMessage);
        }
    };

    /**
     * Each getter returns the same static instance on every call, so registering twice shares one
     * handler and its throttle state.
     */
    public static NXPatcher.IPatcherInitHandler GetInitHandler() {
        return patcherInitHandler;
    }

    public static NXPatcher.ICheckBuildHandler GetCheckBuildHandler() {
        return checkBuildHandler;
    }

    public static NXPatcher.ICheckResourceHandler GetCheckResourceHandler() {
        return checkResourceHandler;
    }

    public static NXPatcher.IDownloadHandler GetDownloadHandler() {
        return downloadHandler;
    }

    public static NXPatcher.ICheckPatchVersionHandler GetCheckPatchVersionHandler() {
        return checkPatchVersionHandler;
    }

    public static NXPatcher.IValidateResourceHandler GetValidateResourceHandler() {
        return validateResourceHandler;
    }
}
