/*
 * Sends each plate log through NXLog under one fixed type tag, replacing the base logger's send.
 */
package kr.co.callalin.npaccount.plate

import com.callalin.platform.stat.NXLog
import com.callalin.platform.ui.plate.NUIBasePlateLogger

class NPBasePlateLogger : NUIBasePlateLogger() {

    companion object {
        private const val TYPE = "TOY_BasePlateLog"
    }

    override fun send(log: String) {
        NXLog.getInstance().sendNXLog(TYPE, log)
    }
}
