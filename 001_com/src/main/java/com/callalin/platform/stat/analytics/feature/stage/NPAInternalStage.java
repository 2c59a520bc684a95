/*
 * Builds stability logs tagged with a stage code and a comment, and posts them once the game
 * screen has been entered. sendInternalStageLog does nothing unless the switch set by
 * setInternalStageOn is on. It builds the log and completes it through createCompleteLog. It then
 * either queues the log or, once NPALogInfo reports the game screen entered, posts every queued
 * log in arrival order followed by the new one. createCompleteLog fills the log from NPALogInfo
 * when that is initialized, and otherwise assembles the fields itself.
 */
package com.callalin.platform.stat.analytics.feature.stage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.platform.stat.analytics.NPAGameClientInfo;
import com.callalin.platform.stat.analytics.core.NPAContextManager;
import com.callalin.platform.stat.analytics.core.NPALogInfo;
import com.callalin.platform.stat.analytics.core.NPALogSendWorker;
import com.callalin.platform.stat.analytics.feature.systemsnapshot.NPASystemInfo;
import com.callalin.platform.stat.analytics.log.NPAStabilityLog;
import com.callalin.platform.stat.analytics.network.NPANetwork;
import com.callalin.platform.stat.analytics.util.NPAConvertUtil;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class NPAInternalStage {
    public static final String META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn";

    public static final int INTERNAL_STAGE_STATUS_CODE_TIME_SYNC_RESPONSE_NULL = -1;

    /**
     * Stage codes passed to sendInternalStageLog; each has a matching comment constant below.
     */
    public static final int INTERNAL_STAGE_CODE_START_INITIALIZE = 1;
    public static final int INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED = 2;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN = 3;
    public static final int INTERNAL_STAGE_CODE_FAIL_DB_OPEN = 4;
    public static final int INTERNAL_STAGE_CODE_ENTERED_GAME_SCREEN = 5;
    public static final int INTERNAL_STAGE_CODE_ENQUEUED_LOG_FIRSTLY = 6;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC = 7;
    public static final int INTERNAL_STAGE_CODE_FAIL_TIME_SYNC = 8;
    public static final int INTERNAL_STAGE_CODE_SEND_LOG_FIRSTLY = 9;
    public static final int INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY = 10;

    /**
     * Database stage codes use a separate range starting at 31.
     */
    public static final int INTERNAL_STAGE_CODE_DB_DOWNGRADE = 31;
    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_SUCCESS = 32;
    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_FAILURE_AND_RECREATION = 33;

    /**
     * Comments paired with the stage codes. Those with %s or %d placeholders need String.format
     * arguments before sending; for example, the failed database open text takes one string.
     */
    public static final String INTERNAL_STAGE_COMMENT_START_INITIALIZE = "Start Nexon Analytics initialize.";
    public static final String INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED = "System information has been initialized.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN = "The Database has been opened.";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN = "Failed to open database:(%s)";
    public static final String INTERNAL_STAGE_COMMENT_ENTERED_GAME_SCREEN = "It has been enter game screen for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_ENQUEUED_LOG_FIRSTLY = "The NXLog enqueued for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC = "synchronization operation is complete. RequestCount: %d, RequestTime: '%s', ElapsedTime: %d ms";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC_RESPONSE_NULL = "synchronization operation is error. response is null. RequestCount: %d, RequestTime: '%s', ElapsedTime: %d ms";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC = "synchronization operation is error. RequestCount: %d, RequestTime: '%s', ElapsedTime: %d ms, ErrorCode:%d, Error: %s";
    public static final String INTERNAL_STAGE_COMMENT_SEND_LOG_FIRSTLY = "Succeeded to send NXLog for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY = "Account Login for the first time.";

    public static final String INTERNAL_STAGE_COMMENT_DB_DOWNGRADE = "The Database Downgrade is completed.";
    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_SUCCESS = "The Database Upgrade succeeded.";
    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_FAILURE_AND_RECREATION = "The DB is recreated after removal, due to DB upgrade failure.";

    /**
     * Logs built before the game screen was entered, held in arrival order until the first send
     * after entry flushes them.
     */
    private Queue<Map> internalLogQueue = new LinkedList<Map>();

    /**
     * Off by default, since a boolean field starts false; while it is off, nothing is queued or
     * posted.
     */
    private boolean internalStageOn;

    private NPANetwork network;
    private NPALogInfo logInfo;
    private NPAGameClientInfo gameClientInfo;
    private static NPAInternalStage instance;

    /**
     * Takes the network and log info singletons once; gameClientInfo stays null until
     * setGameClientInfo is called.
     */
    private NPAInternalStage() {
        network = NPANetwork.getInstance();
        logInfo = NPALogInfo.getInstance();
    }

    public static NPAInternalStage getInstance() {
        if (instance == null) {
            instance = new NPAInternalStage();
        }
        return instance;
    }

    public void setInternalStageOn(boolean internalStageOn) {
        this.internalStageOn = internalStageOn;
    }

    public boolean isInternalStageOn() {
        return this.internalStageOn;
    }

    /**
     * Returns true only when the log was posted. False means it was either refused because the
     * switch is off or queued for later.
     */
    public boolean sendInternalStageLog(int stageCode, String comment) {
        if (!this.internalStageOn) {
            NPALogger.e("Internal Stage Log OFF.");
            return false;
        }

        NPAStabilityLog log = new NPAStabilityLog(0, true);
        log.setStageCode(stageCode);
        log.setComment(comment);
        log.createLogBody();

        Map nxLogMap = createCompleteLog(log);

        //game screen entered: flush queued logs first
        if (NPALogInfo.getInstance().isEnterGameScreen()) {

            // Drains the queue before the new log so that earlier stages are posted first. poll
            // removes each item, so a queued log is handed over only once.
            while (!internalLogQueue.isEmpty()) {
                Map queueItem = internalLogQueue.poll();

                NPALogger.d("Send Internal StabilityLog!");
                network.postNxLogToAsync(NPAConvertUtil.convertMapToString(queueItem), NPALogSendWorker.getDomain());
            }

            //post internal log from now
            String jsonString = NPAConvertUtil.convertMapToString(nxLogMap);
            network.postNxLogToAsync(jsonString, NPALogSendWorker.getDomain());

            NPALogger.d("Send Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
            return true;
        } else {
            // Queued logs are already complete maps, so their createdate records when they were
            // built, not when they are later posted.
            internalLogQueue.offer(nxLogMap);
            NPALogger.d("Queueing Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
        }

        return false;
    }

    /**
     * Both paths end by adding createdate, timesync and countryname, whether the map came from the
     * log itself or was assembled here.
     */
    public Map createCompleteLog(NPAStabilityLog log) {
        // This local shadows the field of the same name; both come from NPALogInfo.getInstance().
        NPALogInfo logInfo = NPALogInfo.getInstance();

        Map nxLogMap = null;
        if (logInfo.isInitLogInfo()) {
            log.createLog(logInfo);
            nxLogMap = log.getLog();
        } else {
            nxLogMap = new HashMap<>();
            nxLogMap.put("type", "stability");
            nxLogMap.put("stability", log.getNXLogBody());

            //add mandatory info
            Context context = NPAContextManager.getInstance().getContext();

            nxLogMap.put("osname", "Android " + android.os.Build.VERSION.RELEASE);
            nxLogMap.put("ostype", logInfo.loadOsType(context));
            // gameClientInfo is read here and below, so this path needs setGameClientInfo to have
            // been called first.
            nxLogMap.put("mid", gameClientInfo.mid);
            nxLogMap.put("uuid2", logInfo.loadMachineId(context));
            nxLogMap.put("sdk_iid", logInfo.getSdkIid());
            nxLogMap.put("datasender", "10410000");

            PackageInfo packageInfo = NPASystemInfo.getPackageInfo(context);
            // App version fields are added only when package info could be read.
            if (packageInfo != null) {
                nxLogMap.put("appversion", packageInfo.versionName);
                nxLogMap.put("appversioncode", packageInfo.versionCode);
            }
            nxLogMap.put("devicename", Build.MODEL);
            nxLogMap.put("appid", context.getApplicationContext().getPackageName());
            nxLogMap.put("applocale", gameClientInfo.appLocale);
            nxLogMap.put("sequenceno", logInfo.getSequenceNo());
            nxLogMap.put("typeseqno", logInfo.getTypeSequenceNo("stability"));
            nxLogMap.put("serviceid", gameClientInfo.serviceId);
            nxLogMap.put("currentstep", 4);

            // The test case id is added only when it is not zero.
            if (logInfo.getTestcaseid() != 0L) {
                nxLogMap.put("testcaseid", logInfo.getTestcaseid());
            }
        }

        // Stamped at completion time on both paths.
        nxLogMap.put("createdate", NPAConvertUtil.convertToTimeString(System.currentTimeMillis()));
        nxLogMap.put("timesync", logInfo.isTimeSync());
        nxLogMap.put("countryname", logInfo.getCountryName());

        return nxLogMap;
    }

    public void setGameClientInfo(NPAGameClientInfo gameClientInfo) {
        this.gameClientInfo = gameClientInfo;
    }

    /**
     * Returns the live queue, not a copy, so the caller's changes alter what the next flush sends.
     */
    public Queue<Map> getInternalLogQueue() {
        return internalLogQueue;
    }

    /**
     * Replacing the queue removes any logs held in the old one from later flushes.
     */
    public void setInternalLogQueue(Queue<Map> internalLogQueue) {
        this.internalLogQueue = internalLogQueue;
    }
}
