/*
 * Connects the account SDK to an optional Lorralor MTK library. Initialization checks by
 * reflection which library classes exist, records the result in isLoaded and isRTCEnabled, and
 * then registers a session observer. On each session change, the observer re-initializes
 * MTKManager with the current usage flags and subscribes to the livestream target. Livestream
 * events are unpacked and sent on as log strings. Every forwarding method returns early when the
 * library did not load.
 */
package kr.co.callalin.npaccount.lorralor

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback

import kr.co.callalin.lorralor.MTKManager
import kr.co.callalin.lorralor.LorralorUsage
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult
import kr.co.callalin.npaccount.services.NXPService

internal object MTKSDK {

    /**
     * The same target string is used both to subscribe and to register the event handler, so the
     * two stay matched.
     */
    private const val LIVE_STREAM_SDK_TARGET = "lorralor"

    /**
     * Becomes true only after both class lookups and MTKManager.initialize succeed.
     */
    private var isLoaded: Boolean = false

    /**
     * Becomes true only when the WebRTC screen capturer class resolves.
     */
    private var isRTCEnabled = false

    /**
     * Holds a logger supplied before loading so that loadClasses can pass it to
     * MTKManager.initialize.
     */
    private var resultCallback: NXPMTKStringCallback? = null

    private val sessionObserver = object : NXPToySessionObserver() {

        override fun onChange(session: NXToySession?) {
            initMTKToySDK(session)
        }

        override fun onUpdate(session: NXToySession) {
            initMTKToySDK(session)
        }

        // Both session callbacks end up here, so every change re-initializes the library and
        // repeats the subscription.
        private fun initMTKToySDK(session: NXToySession?) {
            if (!isLoaded) return
            MTKManager.initMTKToySDK(session, getLorralorUsage())
            subscribeLivestreamSdkTarget()
        }

    }

    /**
     * Classes are loaded before the observer is registered, so the flags are already set when
     * session callbacks arrive.
     */
    fun initialize(applicationContext: Context) {
        loadClasses(applicationContext)
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
    }

    fun handleNXLog(nxLogString: String?) {
        if (!isLoaded) return
        MTKManager.handleNXLog(nxLogString!!)
    }

    fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (!isLoaded) return
        MTKManager.onActivityResult(
            activity,
            requestCode,
            resultCode,
            data
        )
    }

    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
        if (!isLoaded) return
        // Null permissions are replaced with an empty array, while grantResults is passed through
        // unchanged.
        MTKManager.onRequestPermissionResult(
            activity,
            requestCode,
            permissions ?: arrayOf(),
            grantResults
        )
    }

    /**
     * Before loading, the callback is stored for initialize; after loading, it is installed
     * directly and the stored copy is cleared.
     */
    fun setLogger(cb: NXPMTKStringCallback) {
        if (!isLoaded) {
            resultCallback = cb
            return
        }
        resultCallback = null
        MTKManager.setupDebugMessageBlock(cb)
    }

    /**
     * Streaming needs both the service flag and WebRTC support; for example, canStreaming true
     * without the capturer class gives false.
     */
    fun getLorralorUsage()  = NXPService.getInstance().lorralorUsage.let{
         LorralorUsage(it.canStreaming() && isRTCEnabled, it.canSurvey(), it.canScreenshot())
    }

    private fun subscribeLivestreamSdkTarget() {
        NPAccount.getInstance()!!.subscribeLivestreamSdkTarget(LIVE_STREAM_SDK_TARGET)
        NPAccount.getInstance()!!.registerLivestreamSdkTargetEvent(LIVE_STREAM_SDK_TARGET) {
            handleLivestreamEvent(it)
        }
    }

    private fun handleLivestreamEvent(result: NPLivestreamEventResult) {
        // Events with any other name are ignored.
        if (result.result.eventName != "im::sdk_event::lorralor") return
        // The string is read from body, then ls_data, then message, then data; a missing or
        // non-string node throws, and the exception is swallowed.
        try { handleNXLog(
            NXJsonUtil.fromJsonString(result.result.body)
                .getAsJsonObject("ls_data")
                .getAsJsonObject("message")
                .get("data").asString) } catch (e: Exception) {
            // malformed event bodies are ignored
        }
    }

    private fun loadClasses(applicationContext: Context) {
        // The ktor HttpClient class is also required; if either lookup fails or initialize throws,
        // isLoaded stays false.
        try {
            Class.forName("kr.co.callalin.lorralor.MTKManager")
            Class.forName("io.ktor.client.HttpClient")
            MTKManager.initialize(applicationContext, resultCallback, NXPEngine.isEngine())
            isLoaded = true
        } catch (e: Exception) {
            ToyLog.d("Lorralor sdk not found :" + e)
        }
        // This check runs whether or not the first block succeeded.
        try {
            Class.forName("org.webrtc.ScreenCapturerAndroid")
            isRTCEnabled = true
        } catch (e: Exception) {
            ToyLog.d("Lorralor sdk RTC not found")
        }
    }
}
