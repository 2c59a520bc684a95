/*
 * Defines one callback interface for each patcher step, from init and the build check through the
 * resource check, download, patch-version check and validation, along with the immutable values
 * those callbacks carry. Every result method takes an Error as its last argument, most of them
 * after a payload, and the longer steps add progress methods. BuildStatus and PatchStatus have the
 * same shape, each wrapping a Status whose code is its only data. DownloadInformation carries the
 * download group, total and current NXPatcherDownloadSize snapshots and the target patch version.
 */
package com.callalin.pub.bar;

import java.util.Map;

/**
 * The patcher's result types and the handlers that receive them. Only what the handlers in
 * wrapper/JavaPatcherHandler read is here; the patcher engine itself is not part of this build.
 */
public class NXPatcher {

    public interface IPatcherInitHandler {
        void onInitResult(boolean success, Error error);
    }

    public interface ICheckBuildHandler {
        void onCheckBuildResult(BuildStatus buildStatus, Error error);
    }

    public interface ICheckResourceHandler {
        /**
         * Progress is a count done out of a total, for example 3 of 10 resources.
         */
        void onCheckResourceProgress(int resourceLoadProgress, int resourceLoadTotal);

        void onCheckResourceResult(PatchStatus patchStatus, DownloadInformation downloadInfo, Error error);
    }

    public interface IDownloadHandler {
        /**
         * Receives a String-to-String map with its count and an Error when the download step ends.
         */
        void onComplete(Map<String, String> errorDownloadResourceList, int totalFailCount, Error error);

        /**
         * Progress reuses DownloadInformation, so currentDownloadSize can be read against
         * totalDownloadSize.
         */
        void onDownloadProgress(DownloadInformation progress);

        void onFileDownloaded(String completeUrl, String filePath);
    }

    public interface ICheckPatchVersionHandler {
        void onCheckPatchVersionResult(PatchStatus patchStatus, Error error);
    }

    public interface IValidateResourceHandler {
        void onValidateResourceProgress(int resourceProgress, int resourceTotal);

        void onValidateResourceResult(Error error);
    }

    /**
     * Code and message are fixed at construction and can only be read.
     */
    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A status as the native side reads it: its code.
     */
    public static class Status {
        /**
         * The numeric code is the only state; BuildStatus and PatchStatus expose it through
         * getStatus().getCode().
         */
        private final int code;

        public Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class BuildStatus {
        private final Status status;

        public BuildStatus(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class PatchStatus {
        private final Status status;

        public PatchStatus(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DownloadInformation {
        /**
         * The map is stored as given, not copied, so changes its owner makes later show through
         * here.
         */
        private final Map<String, String> downloadGroup;
        private final NXPatcherDownloadSize totalDownloadSize;
        private final NXPatcherDownloadSize currentDownloadSize;
        private final int targetPatchVersion;

        public DownloadInformation(Map<String, String> downloadGroup, NXPatcherDownloadSize totalDownloadSize,
                                   NXPatcherDownloadSize currentDownloadSize, int targetPatchVersion) {
            this.downloadGroup = downloadGroup;
            this.totalDownloadSize = totalDownloadSize;
            this.currentDownloadSize = currentDownloadSize;
            this.targetPatchVersion = targetPatchVersion;
        }

        public Map<String, String> getDownloadGroup() {
            return downloadGroup;
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }

        public int getTargetPatchVersion() {
            return targetPatchVersion;
        }
    }
}
