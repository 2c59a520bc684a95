/*
 * On first access, registers a delivery observer that forwards every non-null log string to
 * MTKSDK.handleNXLog.
 */
package kr.co.callalin.npaccount.stats

import com.callalin.platform.stat.analytics.delivery.NPADeliveryManager

import kr.co.callalin.npaccount.lorralor.MTKSDK

object NPNXLogForMTK {

    init {
        NPADeliveryManager.getInstance().setObserver {
            it?.let { nxlog -> MTKSDK.handleNXLog(nxlog) }
        }
    }
}
