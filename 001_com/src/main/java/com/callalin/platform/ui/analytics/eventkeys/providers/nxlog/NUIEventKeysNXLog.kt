/*
 * Forwards analytics events to the NXLog delegate: a title is mapped to its nxLogKey, purchase
 * titles are reshaped by trackingPurchase, and other parameters are sent as a JSON string. Both
 * methods return silently when no delegate is set.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.nxlog

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.callalin.platform.ui.base.NUINXLogDelegate

/**
 * NXLog 서버
 */
internal object NUIEventKeysNXLog : NUIEventKeysProvider() {
    override fun trackingEvent(
        applicationContext: Context, eventTitle: String, parameters: Map<String, Any>
    ) {
        val nxLogDelegate = NUINXLogDelegate.nxLogDelegate ?: return
        // A missing or blank nxLogKey drops the event, so only titles with a configured key reach
        // the server.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "nxLogKey").takeIf {
            it.isNullOrBlank().not()
        } ?: return

        val jsonParam = when {
            // The early return skips the generic send, so a purchase goes out once, in its renamed
            // form.
            eventTitle == "PURCHASE" || eventTitle == "1stPurchase" -> {
                trackingPurchase(applicationContext, eventKey, parameters)
                return
            }

            // An empty map sends a null payload rather than an empty JSON object.
            parameters.isNotEmpty() -> {
                NXPJsonUtil.toJsonString(parameters)
            }

            else -> null
        }

        ToyLog.dd("[NXLog] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        nxLogDelegate.sendNXLog(eventKey, jsonParam)
    }

    override fun trackingPurchase(
        applicationContext: Context, eventKey: String, parameters: Map<String, Any>
    ) {
        val nxLogDelegate = NUINXLogDelegate.nxLogDelegate ?: return
        // A purchase lacking value or currency is dropped without logging.
        if (parameters.containsKey("value") && parameters.containsKey("currency")) {
            val customParameters = parameters.toMutableMap()
            // For {value=9.99, currency=USD, item=x} the payload becomes item=x,
            // itemunitprice="9.99", currencycode=USD, with value sent as text.
            customParameters["itemunitprice"] = parameters["value"].toString()
            customParameters["currencycode"] = parameters["currency"] as Any
            customParameters.remove("value")
            customParameters.remove("currency")
            ToyLog.dd("[NXLog] tracking purchase - eventKey : $eventKey, parameters :\n$customParameters")
            nxLogDelegate.sendNXLog(eventKey, NXPJsonUtil.toJsonString(customParameters))
        }
    }
}
