/*
 * Turns patch file entries into DownloadTasks, runs them on a fixed thread pool and relays their
 * callbacks to a DownloadCallback. Each finished temporary file is moved to its resource path.
 * startDownload records two keys per file: tasks maps group/relativeKey to the task, and
 * resourcePaths maps the temporary group/filename back to group/relativeKey. That lets task
 * callbacks, which only carry the temporary path, find both their task entry and their final
 * location. downloadedBytes is one running total shared by all tasks.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadTasks on a fixed pool and forwards their events to the callback. tasks is keyed by
 * group-relative final path. After a canceled run drains, tasks is set to null and the executor is
 * shut down; the next startDownload makes new ones.
 */
public class DownloadManager implements DownloadListener {

    /**
     * PROGRESS while downloads are reported. CANCELED after cancel mutes the total and per-file
     * failures until the next startDownload sets PROGRESS again.
     */
    enum DownloadState {
        PROGRESS(200),
        CANCELED(201);

        private int code;
        DownloadState(int code) {
            this.code = code;
        }
    }

    private DownloadState state;
    /**
     * Sum of bytes reported by every task since construction. Nothing shown resets it, so a later
     * batch continues from the earlier total.
     */
    private long downloadedBytes;
    private String downloadDir;
    private ExecutorService executor;
    private final int numThreads;

    private Map<String, DownloadTask> tasks;
    private NXPatcherDownloadService.DownloadCallback listener;
    /**
     * Maps group/filename, the temporary .nx path relative to downloadDir, to group/relativeKey.
     * Entries are added per startDownload and never removed.
     */
    private Map<String, String> resourcePaths;

    DownloadManager(Context context, NXPatcherDownloadService.DownloadCallback listener, int numThreads) {
        executor = Executors.newFixedThreadPool(numThreads);
        this.numThreads = numThreads;
        tasks = new ConcurrentHashMap<>();
        this.listener = listener;
        downloadedBytes = 0;
        // Base folder for temporary and final files. getRelativePath strips this prefix plus "/"
        // from task paths.
        downloadDir = SettingsStore.getDownloadFile(context, null).getAbsolutePath();
        if (resourcePaths == null) {
            resourcePaths = new ConcurrentHashMap<>();
        }
        state = DownloadState.PROGRESS;
    }

    /**
     * Strips downloadDir + "/" from a task's temporary path and looks the rest up in
     * resourcePaths. For example, g/c/h-b.dat.nx maps to g/a/b.dat. Null or unknown paths give "",
     * which callers treat as no match.
     */
    private String getRelativePath(String fullPath) {
        if (fullPath == null) {
            return "";
        }

        String relativeKey = fullPath.replace(downloadDir + "/", "");
        String resourcePath = resourcePaths.get(relativeKey);
        if (resourcePath != null && !resourcePath.trim().isEmpty()) {
            return resourcePath;
        }
        return "";
    }

    /**
     * Final absolute path for a temporary path, or "" when there is no mapping. completeFile
     * relies on "" to skip the move.
     */
    private String getFilePath(String fullPath) {
        String resourcePath = getRelativePath(fullPath);
        if (resourcePath.trim().isEmpty()) {
            return "";
        }
        return SettingsStore.joinPath(downloadDir, resourcePath);
    }

    /**
     * The result equals the key startDownload used in tasks, so a callback can remove its own
     * entry.
     */
    private String getRelativeKey(String fullPath) {
        return getRelativePath(fullPath);
    }

    /**
     * Canonical paths resolve ".." and links, so a name that climbs out of downloadDir fails the
     * prefix test. The added separator keeps a sibling folder such as downloadDir + "2" from
     * matching. An IOException counts as outside.
     */
    private boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for a started or reading task. A finished or queued entry still in the map lets
     * the same file be started again.
     */
    private boolean isDownloading(String filePath) {
        if (tasks.containsKey(filePath)) {
            DownloadTask runningTask = tasks.get(filePath);
            if (runningTask != null) {
                return runningTask.isActive();
            }
        }
        return false;
    }

    /**
     * Moves the temporary file to its final path and returns that path. For an unmapped path it
     * returns "" and moves nothing.
     */
    private String completeFile(String tmpFilePath) {
        String resultFilePath = getFilePath(tmpFilePath);
        if (!resultFilePath.isEmpty()) {
            SettingsStore.moveFile(tmpFilePath, resultFilePath);
        }
        return resultFilePath;
    }

    /**
     * Only flags the active tasks; each leaves its read loop and reports through onError. Finished
     * tasks are dropped, and the executor is shut down once tasks is empty, here or in the task
     * callbacks. A second call does nothing.
     */
    void cancel() {
        if (tasks == null || state == DownloadState.CANCELED) {
            return;
        }

        state = DownloadState.CANCELED;
        synchronized (this) {
            for (DownloadTask task : tasks.values()) {
                if (task != null && task.isActive()) {
                    task.cancel();
                } else {
                    // Removing through values() while iterating is allowed because
                    // ConcurrentHashMap iterators do not throw on concurrent change.
                    tasks.values().remove(task);
                }
            }
            // If no task was active, the map and executor are released here; otherwise the last
            // task callback does it.
            releaseIfDrained();
        }

        // The listener hears of the cancel at once, before the flagged tasks have actually
        // stopped.
        listener.onCanceled();
    }

    @Override
    public synchronized void onProgress(long progressBytes) {
        // Called from every worker thread; synchronized keeps the shared total exact. Bytes still
        // count while canceled, but only PROGRESS forwards them.
        downloadedBytes += progressBytes;

        if (state.equals(DownloadState.PROGRESS)) {
            listener.onProgress(downloadedBytes);
        }
    }

    void startDownload(Context context, NXPatcher.PatchFile fileInfo) {
        // Resetting state first means callbacks from tasks still draining after a cancel are
        // reported normally again.
        state = DownloadState.PROGRESS;
        listener.setFinished(false);
        synchronized (this) {
            // After a drained cancel, tasks is null and the old executor is shut down, so both are
            // rebuilt under the lock.
            if (tasks == null) {
                tasks = new ConcurrentHashMap<>();
                executor = Executors.newFixedThreadPool(numThreads);
            }
        }

        String relativeKey;
        String filename;
        String url;

        // A binary diff entry downloads the diff file, and the key, name and URL all come from the
        // diff file's fields.
        if (fileInfo.getFileState() == NXPatcherFile.FileState.NeedBDiffDownload) {
            relativeKey = fileInfo.getDiffFile().getResourcePath();
            filename = fileInfo.getDiffFile().getRelativePath() + ".nx";
            url = fileInfo.getDiffFile().getFullPath();
        } else {
            relativeKey = fileInfo.getResourcePath();
            filename = fileInfo.getRelativePath() + ".nx";
            url = fileInfo.getFullPath();
        }

        // Same key the callbacks later derive from the temporary path. A file whose task is active
        // is skipped, not queued twice.
        String absPath = SettingsStore.joinPath(fileInfo.getGroup(), relativeKey);
        if (isDownloading(absPath)) {
            return;
        }

        String dstFile = SettingsStore.joinPath(fileInfo.getGroup(), filename);
        String savePath = SettingsStore.getDownloadFile(context, dstFile).getAbsolutePath();
        String finalPath = SettingsStore.joinPath(downloadDir, SettingsStore.joinPath(fileInfo.getGroup(), relativeKey));
        // Both the temporary and the final path must resolve inside downloadDir. Otherwise the
        // file is reported failed and no mapping or task is created.
        if (!isInsideDownloadDir(savePath) || !isInsideDownloadDir(finalPath)) {
            NXPatcher.Error error = NXPatcher.Error.unexpectedNetworkResponse();
            listener.onFileFailed(finalPath, error.getCode(), error.getMessage());
            return;
        }

        // 경로 매칭을 위해 최종 파일 형태의 정보를 저장
        resourcePaths.put(fileInfo.getGroup() + "/" + filename,
                SettingsStore.joinPath(fileInfo.getGroup(), relativeKey));
        Logger.info(String.format("%s | %s will download by patcher.", relativeKey, savePath));

        // The mapping is stored before submit, so even the task's first callback can resolve its
        // path.
        DownloadTask task = new DownloadTask(savePath, url, this, context);
        tasks.put(absPath, task);
        executor.submit(task);
    }

    @Override
    public void onComplete(String absPath) {
        if (tasks != null) {
            // While canceled, a finished file stays at its temporary path and only the release
            // check runs.
            tasks.remove(getRelativeKey(absPath));
        }

        if (state.equals(DownloadState.CANCELED)) {
            synchronized (this) {
                releaseIfDrained();
            }
            return;
        }

        listener.onFileDownloaded(completeFile(absPath));
    }

    @Override
    public void onError(String absPath, int errCode, String errMsg) {
        if (state.equals(DownloadState.CANCELED)) {
            // Canceled tasks and tasks that failed on their own are both removed here; failures
            // are swallowed while canceled.
            synchronized (this) {
                if (tasks != null) {
                    tasks.remove(getRelativeKey(absPath));
                }
                releaseIfDrained();
            }
            return;
        }
        // Reports the final path, which is "" for an unmapped temporary path.
        listener.onFileFailed(getFilePath(absPath), errCode, errMsg);
    }

    @Override
    public void onStopped(String absPath, long downloadSize) {
        // A task that threw is removed in either state; only while canceled can its removal
        // release the map and executor.
        synchronized (this) {
            if (tasks != null) {
                tasks.remove(getRelativeKey(absPath));
            }
            if (state.equals(DownloadState.CANCELED)) {
                releaseIfDrained();
            }
        }
        listener.onFileStopped(getFilePath(absPath), 0L);
    }

    /**
     * Called under the lock: once no task is left, releases the map and shuts the executor down.
     */
    private void releaseIfDrained() {
        if (tasks != null && tasks.isEmpty()) {
            tasks = null;
            executor.shutdown();
        }
    }

    boolean isCanceled() {
        return state.equals(DownloadState.CANCELED);
    }

    boolean isProgressing() {
        if (tasks != null && state.equals(DownloadState.PROGRESS)) {
            return true;
        }
        return false;
    }

    /**
     * -1 means the map was released after a cancel, distinct from 0 entries.
     */
    int activeCount() {
        if (tasks != null) {
            return tasks.size();
        } else {
            return -1;
        }
    }
}
