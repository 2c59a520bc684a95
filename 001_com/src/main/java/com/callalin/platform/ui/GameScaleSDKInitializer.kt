/*
 * On first access, registers an application lifecycle callback that refreshes cached device data
 * for the Application it receives: the advertising ID, a user agent string stored in the common
 * preferences, and the AppSetId, whose result listener does nothing.
 */
package com.callalin.platform.ui

import android.app.Application
import android.content.Context
import android.os.Build
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.android.NXPDeviceListener
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.util.NXPDeviceUtil
import kr.co.callalin.mdev.android.util.NXAdsUtil

internal object GameScaleSDKInitializer {

    /**
     * The callback is added from the object initializer, so nothing is registered until something
     * first references this object.
     */
    init {
        NXPApplicationLifeCycleManager.getInstance()
            .addApplicationLifecycleCallbacks {
                initialize(it)
            }
    }

    private fun initialize(application: Application) {
        // NXGameScale SDK 광고 ID 최신 상태로 업데이트
        NXAdsUtil.getAdvertisingIdAfterCaching(application.applicationContext, null)
        application.applicationContext.apply { // USER_AGENT 캐싱
            initApplicationUserAgent(this)
        }
        NXPDeviceUtil.processGetAppSetId(application.applicationContext, NXPDeviceListener { }) // AppSetId Update
    }

    private fun initApplicationUserAgent(applicationContext: Context) {
        val displayMetrics = applicationContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val density = displayMetrics.density
        val packageName = applicationContext.packageName
        val packageInfo = applicationContext.packageManager.getPackageInfo(packageName, 0)
        // For package a.b, version 1.0, density 2.0 and a 1080x1920 display this gives a.b/1.0
        // (<model>; Android <release>; Density/2.0; 1080x1920), and a null versionName becomes
        // Unknown.
        val userAgent =
            "$packageName/${packageInfo.versionName ?: "Unknown"} (${Build.MODEL}; Android ${Build.VERSION.RELEASE}; Density/${density}; ${width}x${height})"
        NXToyCommonPreferenceController.getInstance().setUserAgent(userAgent)
    }
}
