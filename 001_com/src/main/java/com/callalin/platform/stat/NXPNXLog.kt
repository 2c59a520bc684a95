/*
 * Connects the app's session, game identifiers, WAF errors and process lifecycle to the
 * NPAnalytics log library, and exposes the logging calls the rest of the SDK uses. The init block
 * registers an application-lifecycle callback that runs initialize. initialize configures
 * NPAnalytics from NXPApplicationConfigManager, subscribes the observers and only then sets
 * isInitialized, which gates all later work. Nearly every public call posts a Runnable to
 * NXPNXLogThreadHandler.nxlogHandler instead of running inline. That Runnable fails with
 * NXLOG_NOT_INITIALIZE before initialization, otherwise forwards to NPAnalytics and hands the
 * result to the listener on the main dispatcher. The observers share the mutable lastToyUserId and
 * userInfo state, and the restart flags below.
 */
package com.callalin.platform.stat

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXStringUtil
import com.callalin.core.util.NXWAFErrorObserver
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games
import com.callalin.platform.stat.analytics.NPAGameClientInfo
import com.callalin.platform.stat.analytics.NPAUserInfo
import com.callalin.platform.stat.analytics.NPAnalytics
import com.callalin.platform.stat.analytics.core.NPACallbackManager
import com.callalin.platform.stat.analytics.feature.logfilter.NPALogFieldFilterType
import com.callalin.platform.stat.result.NPAnalyticsResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Kotlin runs the init block below the first time anything touches this object, so the lifecycle
 * hooks exist only after that first access.
 */
object NXPNXLog {

    /**
     * The first three constants are log type names passed to sendNXLog; the rest are JSON field
     * keys inside those logs.
     */
    private const val KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow"
    private const val KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo"
    private const val KEY_TYPE_TOY_WAF = "TOY_WAF"
    private const val KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype"
    private const val KEY_OS_TYPE = "ostype"
    private const val KEY_REASON = "reason"
    private const val KEY_GAME_ID = "gid"
    private const val KEY_GAME_SERVER_ID = "gsid"
    private const val KEY_GAME_USER_ID = "guid"
    private const val KEY_GAME_CHARACTER_ID = "gcid"
    private const val KEY_WORLD_ID = "world_id"
    private const val KEY_CHANNEL_ID = "channel_id"

    /**
     * Last user id seen by sessionObserver, compared against each new session to detect a user
     * switch; initialize and a null session reset it to null.
     */
    private var lastToyUserId: String? = null
    /**
     * One shared NPAUserInfo is mutated in place. The public setUserInfo writes it on the caller's
     * thread, and the posted setUserInfo and clearUserInfo write it on the handler.
     */
    private var userInfo = NPAUserInfo()
    /**
     * Only a forced restart sets this to true and nothing here sets it back, so after one request
     * every later send checks for a pending restart.
     */
    private var needToRestartLogSender = false
    /**
     * Together with LOG_SENDER_TIME_UNIT this gives a one-second period for
     * NPAnalytics.restartLogSender.
     */
    private const val LOG_SENDER_PERIOD = 1L
    private val LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS
    /**
     * Guards the restart so it runs once. getAndSet claims it, and a failed restart sets it back
     * to false so a later send retries.
     */
    private var restartedLogSender = AtomicBoolean(false)
    /**
     * Set true only on the last line of initialize, so an early return there leaves every gated
     * call reporting NXLOG_NOT_INITIALIZE.
     */
    private var isInitialized = false

    /**
     * Every game-identifier change resends command info with the current session's user id, even
     * if the user did not change.
     */
    private val gameIdentifiersObserver = GameIdentifiersObserver { gameIdentifiers ->
        val session = NXToySessionManager.getInstance().session
        sendNXCommandInfo(session.userId, gameIdentifiers)
    }

    private val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(session: NXToySession?) = updateUserInfo(session)

        override fun onUpdate(session: NXToySession) = updateUserInfo(session)

        // Example: lastToyUserId null and a session with userId "123" compare "" to "123", so the
        // user counts as changed. No clear is needed, "123" is stored, a user-info update is
        // posted and command info is sent. A later update still on "123" only refreshes user info.
        // A switch to "456" first posts clearUserInfo, then setUserInfo.
        private fun updateUserInfo(session: NXToySession?) {
            var isToyUserIdChanged = true

            if (session != null) {
                isToyUserIdChanged = NXPStringUtil.getOrEmpty(session.userId) != NXPStringUtil.getOrEmpty(lastToyUserId)
                // Clears only when a previous non-empty user existed, so the first login after
                // startup does not post a clear.
                if (isToyUserIdChanged && NXPStringUtil.isNotEmpty(lastToyUserId)) {
                    clearUserInfo()
                }

                if (isToyUserIdChanged) {
                    lastToyUserId = session.userId
                }

                setUserInfo()
            } else {
                lastToyUserId = null
                clearUserInfo()
            }

            if (isToyUserIdChanged) {
                // The Games singleton is cast to GameIdentifiers to read the current server,
                // character, world and channel ids.
                sendNXCommandInfo(lastToyUserId, Games.getInstance() as GameIdentifiers)
            }
        }
    }

    /**
     * Wraps the error code as {"waferrorcode": code} in pretty-printed JSON and sends it as a
     * TOY_WAF log with no listener, so failures go unreported.
     */
    private val wafErrorObserver = NXWAFErrorObserver { errorCode ->
        val jsonMap = mutableMapOf<String?, String?>()
        jsonMap["waferrorcode"] = errorCode.toString()
        val logData = NXPJsonUtil.toPrettyPrintingJsonString(jsonMap)
        sendNXLog(KEY_TYPE_TOY_WAF, logData)

        ToyLog.dd("sendNXLog with type : $KEY_TYPE_TOY_WAF, logData : $logData")
    }

    /**
     * Only process start and stop are logged; reportProcessLifecycleLog turns them into "onResume"
     * and "onPause".
     */
    private val processLifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP -> reportProcessLifecycleLog(event)
            else -> { }
        }
    }

    /**
     * initialize runs before the onCreate log is queued. If initialize returns early, that log's
     * posted Runnable sees isInitialized false and is dropped, because sendNXLog here has no
     * listener.
     */
    private val applicationLifecycleCallback = NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks { application ->
        ToyLog.dd("NXLog ApplicationLifecycleCallbacks, application: $application")
        initialize(application!!)

        reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE)
    }

    init {
        val applicationLifeCycleManager = NXPApplicationLifeCycleManager.getInstance()
        applicationLifeCycleManager.addApplicationLifecycleCallbacks(applicationLifecycleCallback)
        // ProcessLifecycleOwner's lifecycle requires addObserver on the main thread, so the first
        // access to this object has to happen there.
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
    }

    /**
     * Filter presets are applied first, even when the service-id check below ends initialization
     * early. npsn and nexonSn are zeroed each time so stale serials do not survive a
     * re-initialize.
     */
    fun initialize(application: Application) {
        val applicationConfigManager = NXPApplicationConfigManager.getInstance()
        applyPresetFilterType()

        val analyticsServiceId = applicationConfigManager.analyticsServiceID
        val toyServiceID = applicationConfigManager.serviceId

        userInfo.npsn = 0L
        userInfo.nexonSn = 0L

        // The string "NotUsed" in the analytics service id turns logging off. Returning here
        // leaves isInitialized false.
        if (NXPStringUtil.isNull(analyticsServiceId) || NXPStringUtil.isNull(toyServiceID) || analyticsServiceId == "NotUsed") {
            ToyLog.d(msg = "NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.")
            return
        }

        val gameClientInfo = NPAGameClientInfo()
        gameClientInfo.serviceId = analyticsServiceId

        val commonPreferenceController = NXToyCommonPreferenceController.getInstance()
        // Without a stored preference the device id is sent as an empty string instead of reading
        // uuid.
        gameClientInfo.mid = if (commonPreferenceController.preference == null) {
            ""
        } else {
            commonPreferenceController.uuid
        }

        val regionHost = applicationConfigManager.analyticsRegionHost
        // An empty region host or "NotUsed" leaves regionDomain at whatever NPAGameClientInfo
        // defaults to.
        if (NXPStringUtil.isNotEmpty(regionHost) && regionHost != "NotUsed") {
            gameClientInfo.regionDomain = regionHost
        }

        val customConfig = applicationConfigManager.analyticsCustomConfig
        if (NXPStringUtil.isNotEmpty(customConfig)) {
            // The custom config is a JSON object string. If parsing fails, convertDataToMap
            // returns null and customConfig is set to null.
            val map = convertDataToMap(customConfig)
            gameClientInfo.customConfig = map
        }

        gameClientInfo.appLocale = commonPreferenceController.locale
        gameClientInfo.toyVersion = "1.6.9.1"

        // The observers are registered only after NPAnalytics is initialized, so their callbacks
        // never reach an unconfigured library.
        NPAnalytics.initialize(application, gameClientInfo)

        Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiersObserver)

        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)

        NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver)

        ToyLog.d(msg = "NXLog : initialized with Toy service ID : $toyServiceID, analyticsServiceId :${analyticsServiceId}, nxlog version : 3.2.11.0")
        // Resetting to null makes the next session event count as a user change, so it sends
        // command info.
        lastToyUserId = null

        isInitialized = true
    }

    /**
     * Example: ON_START gives {"applicationflowtype":"onResume","ostype":"A"}. Any other event
     * would send only the ostype field, but only ON_CREATE, ON_START and ON_STOP are passed in.
     */
    private fun reportProcessLifecycleLog(event: Lifecycle.Event) {
        val processLifecycleEvent = mutableMapOf<String, String>()
        when (event) {
            Lifecycle.Event.ON_CREATE -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onCreate"
            Lifecycle.Event.ON_START -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onResume"
            Lifecycle.Event.ON_STOP -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onPause"
            else -> { }
        }

        processLifecycleEvent[KEY_OS_TYPE] = "A"

        val logData = NXPJsonUtil.toJsonString(processLifecycleEvent)
        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, logData)
    }

    /**
     * Builds one flat JSON object. reason is always empty, gid is the configured service id, and
     * null ids become "". A user "123" with no identifiers set gives gid from config, guid "123"
     * and empty gsid, gcid, world_id and channel_id.
     */
    private fun sendNXCommandInfo(toyUserId: String?, gameIdentifiers: GameIdentifiers) {
        val nxCommandInfoJsonMap = mutableMapOf<String?, String?>()
        nxCommandInfoJsonMap[KEY_REASON] = ""
        nxCommandInfoJsonMap[KEY_GAME_ID] = NXPApplicationConfigManager.getInstance().serviceId
        nxCommandInfoJsonMap[KEY_GAME_SERVER_ID] = NXPStringUtil.getOrEmpty(gameIdentifiers.nxcmdServerID)
        nxCommandInfoJsonMap[KEY_GAME_USER_ID] = NXPStringUtil.getOrEmpty(toyUserId)
        nxCommandInfoJsonMap[KEY_GAME_CHARACTER_ID] = NXPStringUtil.getOrEmpty(gameIdentifiers.characterID)
        nxCommandInfoJsonMap[KEY_WORLD_ID] = NXPStringUtil.getOrEmpty(gameIdentifiers.worldID)
        nxCommandInfoJsonMap[KEY_CHANNEL_ID] = NXPStringUtil.getOrEmpty(gameIdentifiers.channelID)
        val nxCommandInfoJsonString = NXPJsonUtil.toPrettyPrintingJsonString(nxCommandInfoJsonMap)

        ToyLog.dd("$KEY_TYPE_TOY_NX_COMMAND_INFO : $nxCommandInfoJsonString")
        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, nxCommandInfoJsonString)
    }

    /**
     * Runs on nxlogHandler. The two branches differ only in a debug log and in passing null when
     * NXStringUtil.isNull accepts funnelInfo.
     */
    fun sendFunnel(funnelName: String, funnelInfo: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            // Passing false only carries out a restart that restartLogSender requested earlier and
            // that has not yet succeeded.
            restartLogSenderIfNeeded(false)

            if (NXStringUtil.isNull(funnelInfo)) {
                NPAnalytics.enqueueFunnelLog(funnelName, null) {
                    dispatchResult(it!!, listener)
                }
            } else {
                ToyLog.dd("NXLog : enqueueLog $funnelInfo")
                NPAnalytics.enqueueFunnelLog(funnelName, funnelInfo) {
                    dispatchResult(it!!, listener)
                }
            }
        })
    }

    /**
     * Forwards the type and body unchanged to NPAnalytics.enqueueNxLog after the initialization
     * check and any pending restart.
     */
    fun sendNXLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.d(msg = "NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            restartLogSenderIfNeeded(false)

            ToyLog.dd("NXLog.sendNXLog")
            NPAnalytics.enqueueNxLog(type, logData) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Fire-and-forget form used internally by the WAF, lifecycle and command-info paths; the
     * result is discarded because there is no listener.
     */
    fun sendNXLog(type: String?, logData: String?) {
        sendNXLog(type, logData, null)
    }

    /**
     * Same gated flow as sendNXLog, but it calls NPAnalytics.enqueueLog.
     */
    fun enqueueLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            restartLogSenderIfNeeded(false)

            ToyLog.dd("NXLog enqueueLog.")
            NPAnalytics.enqueueLog(type, logData) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Same flow; any once-only behavior comes from NPAnalytics.enqueueLogOnlyOnce.
     */
    fun enqueueLogOnlyOnce(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            restartLogSenderIfNeeded(false)

            ToyLog.dd("NXLog enqueueLogOnlyOnce.")
            NPAnalytics.enqueueLogOnlyOnce(type, logData) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Same flow for a numeric stage code with an optional comment.
     */
    fun enqueueStageLog(stageCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            restartLogSenderIfNeeded(false)

            ToyLog.dd("NXLog enqueue StageLog.")
            NPAnalytics.enqueueStageLog(stageCode, comment) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Same flow for a numeric error code with an optional comment; this is the last call that
     * checks for a pending log-sender restart.
     */
    fun enqueueErrorLog(errorCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            restartLogSenderIfNeeded(false)

            ToyLog.dd("NXLog enqueue ErrorLog.")
            NPAnalytics.enqueueErrorLog(errorCode, comment) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * accountNo and sessionId are written right away on the caller's thread, even before
     * initialization, so they are in the NPAUserInfo sent by the posted update.
     */
    fun setUserInfo(accountNo: String, sessionId: String) {
        ToyLog.dd("NXLog : setUserInfo. accountNo:$accountNo, sessionId:$sessionId")
        userInfo.accountNo = accountNo
        userInfo.sessionId = sessionId
        setUserInfo()
    }

    /**
     * Rebuilds the identity fields from the current session on the handler and pushes the whole
     * userInfo to NPAnalytics. Before initialization the update is dropped and no result is
     * reported.
     */
    private fun setUserInfo() {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                return@Runnable
            }

            val session = NXToySessionManager.getInstance().session
            // An empty or null user id becomes "0", so npsn comes out as 0 for a logged-out
            // session.
            val guid = if (NXPStringUtil.isNullOrEmpty(session.userId)) {
                "0"
            } else {
                session.userId
            }

            userInfo.guid = guid
            // The user id must be decimal digits; toLong throws NumberFormatException for anything
            // else.
            userInfo.npsn = guid!!.toLong()
            userInfo.umk = session.umKey
            userInfo.nexonSn = getNexonSN(session)
            // A serial of 0 means none was found, so the environment tag is left null and not
            // attached.
            userInfo.nexonSnType = if (userInfo.nexonSn == 0L) null else getAuthEnvironment()
            userInfo.tpaType = session.type.toString()

            ToyLog.dd("NXLog : userInfo.npsn: ${userInfo.npsn}, userInfo.guid: ${userInfo.guid}, userInfo.umk: ${userInfo.umk},"
                    + " userInfo.nexonSn: ${userInfo.nexonSn}, userInfo.nexonSnType: ${userInfo.nexonSnType}, userInfo.tpaType: ${userInfo.tpaType}")
            NPAnalytics.setUserInfo(userInfo)
        })
    }

    /**
     * Only accountNo and sessionId are reset locally; guid, npsn and the other fields stay until
     * the next setUserInfo. The library receives null instead of the object.
     */
    private fun clearUserInfo() {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                return@Runnable
            }

            userInfo.accountNo = null
            userInfo.sessionId = null
            ToyLog.dd("clear NXPUserInfo")
            NPAnalytics.setUserInfo(null)
        })
    }

    /**
     * Takes the first non-zero source in order: the session's own serial, then
     * njUserInfo.memberSN, then arenaUserInfo.globalUserNo. It returns 0 when none is present.
     */
    private fun getNexonSN(session: NXToySession): Long {
        var nexonSN = 0L
        if (session.nexonSn != 0L) {
            nexonSN = session.nexonSn
        } else if (session.njUserInfo != null) {
            nexonSN = session.njUserInfo!!.memberSN
        } else if (session.arenaUserInfo != null) {
            nexonSN = session.arenaUserInfo!!.globalUserNo
        }

        return nexonSN
    }

    /**
     * Only these three environments get a name; any other value gives null.
     */
    private fun getAuthEnvironment(): String? {
        return when (NXPService.getAuthenticationEnvironment()) {
            NXPAuthenticationEnvironment.KRPC -> "KRPC"
            NXPAuthenticationEnvironment.JPPC -> "JPPC"
            NXPAuthenticationEnvironment.ARENA -> "ARENA"
            else -> null
        }
    }

    /**
     * This call and the calls after it check initialization but do not trigger a pending
     * log-sender restart; only the send and enqueue calls above do.
     */
    fun setUserExtraInfo(key: String?, value: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog enqueue setUserExtraInfo.")
            NPAnalytics.setUserExtraInfo(key, value) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * The level is passed to NPAnalytics unchanged; the result reaches the listener on the main
     * thread.
     */
    fun setDevLogLevel(level: Int, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog setDevLogLevel.")
            NPAnalytics.setDevLogLevel(level) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Enqueues a developer log at the given level through NPAnalytics.enqueueDevLog.
     */
    fun sendDevLog(level: Int, message: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog enqueue sendDevLog.")
            NPAnalytics.enqueueDevLog(level, message) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * extraInfo is passed untyped to NPAnalytics.enqueueSystemInfoLog.
     */
    fun enqueueSystemInfoLog(extraInfo: Any?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog enqueue SystemInfoLog.")
            NPAnalytics.enqueueSystemInfoLog(extraInfo) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Passes a key and an untyped value to NPAnalytics.assignInfoUser.
     */
    fun assignInfoUser(key: String?, value: Any?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog enqueue assignInfoUser.")
            NPAnalytics.assignInfoUser(key, value) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Takes no input; it reports only the library's result.
     */
    fun removeInfoUserLogBody(listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("Remove InfoUser LogBody")
            NPAnalytics.removeInfoUserLogBody {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * The state string is passed unchanged to NPAnalytics.setCurrGameState.
     */
    fun setCurrentGameState(stateMessage: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }
            ToyLog.dd("NXLog setCurrentGameState. stateMessage : $stateMessage")
            NPAnalytics.setCurrGameState(stateMessage) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Adds or replaces a common field through NPAnalytics. The change applies only when the posted
     * Runnable runs, so an immediate getCommonField may not see it yet.
     */
    fun setExtraCommonField(key: String, value: String, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog setExtraCommonField. key : \"$key\" value : \"$value")
            NPAnalytics.setExtraCommonField(key, value) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Removes a common field by key through NPAnalytics.
     */
    fun removeExtraCommonField(key: String, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")

                // return fail. not initialized
                val fail = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(fail, listener)
                return@Runnable
            }

            ToyLog.dd("NXLog removeExtraCommonField. key : \"$key")
            NPAnalytics.removeExtraCommonField(key) {
                dispatchResult(it!!, listener)
            }
        })
    }

    /**
     * Has no listener, so a call before initialization is silently dropped.
     */
    fun setAppLocale(appLocale: String) {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init.")

                return@Runnable
            }
            ToyLog.dd("NXLog setAppLocale : $appLocale")
            NPAnalytics.setAppLocale(appLocale)
        })
    }

    /**
     * Unlike the other calls, this runs on the caller's thread and reads NPAnalytics directly. It
     * returns null before initialization.
     */
    fun getCommonField(key: String): String? {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")
            return null
        }
        ToyLog.dd("NXLog getCommonField.")
        return NPAnalytics.getCommonField(key)
    }

    /**
     * Forces a restart request on the handler. If logging is not initialized yet, the request is
     * kept and carried out by the first gated send after initialization.
     */
    fun restartLogSender() {
        NXPNXLogThreadHandler.nxlogHandler.post(Runnable { restartLogSenderIfNeeded(true) })
    }

    /**
     * force records the request before the initialization check, so the request survives an early
     * call. Callers in this object ignore the returned value.
     */
    private fun restartLogSenderIfNeeded(force: Boolean): Boolean {
        if (force) {
            needToRestartLogSender = true
        }

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.")
            return false
        }

        // Example: the first forced call claims restartedLogSender and restarts. Later calls see
        // it already true and skip. A failed restart sets it back to false so the next send tries
        // again.
        if (needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (!NPAnalytics.restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d(msg = "NXLog : failed to restartLogSender.")
                restartedLogSender.set(false)
                return false
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.")
        }

        return true
    }

    /**
     * Reads three key lists from config and registers each key with its filter type (exclude, hash
     * or mask). Null or empty lists are skipped, and the per-key results are only logged.
     */
    private fun applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType")
        val applicationConfigManager = NXPApplicationConfigManager.getInstance()

        val filterTypes = mutableMapOf(
            NPALogFieldFilterType.NPALogFieldFilterTypeExclude to applicationConfigManager.nxLogFieldFilterTypeExclude,
            NPALogFieldFilterType.NPALogFieldFilterTypeHashing to applicationConfigManager.nxLogFieldFilterTypeHashing,
            NPALogFieldFilterType.NPALogFieldFilterTypeMasking to applicationConfigManager.nxLogFieldFilterTypeMasking
        )

        filterTypes.entries
            .forEach {
                val filterType = it.key
                val filterKeys = it.value

                if (!filterKeys.isNullOrEmpty()) {
                    for (key in filterKeys) {
                        val result = NPAnalytics.presetCommonFieldFilter(key, filterType)
                        ToyLog.dd("result : $result filterType : $filterType key : $key")
                    }
                }
            }
    }

    /**
     * A null listener drops the result. Otherwise a fresh Main-dispatcher coroutine delivers it,
     * so listeners always run on the main thread, after this returns.
     */
    private fun dispatchResult(analyticsResult: NPAnalyticsResult, listener: NXPAnalyticsListener?) {
        if (listener == null) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch { listener.dispatchResult(analyticsResult) }
    }

    /**
     * The TypeToken keeps the generic map type for Gson. Untyped JSON numbers come back as Double,
     * so {"a":1} becomes a=1.0. Any parse exception gives null.
     */
    private fun convertDataToMap(data: String?): Map<String, Any>? {
        val gson = Gson()
        var map: Map<String, Any>?

        try {
            val type: Type = object : TypeToken<Map<String, Any>>() {}.type
            map = gson.fromJson<Map<String, Any>>(data, type)
        } catch (e: Exception) {
            ToyLog.dd("NXLog convertDataToMap exception: ${e.message}")
            map = null
        }

        return map
    }

}
