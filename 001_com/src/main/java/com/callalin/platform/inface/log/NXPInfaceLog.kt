/*
 * Writes debug messages to the Android log under the NXPInface tag.
 */
package com.callalin.platform.inface.log

import android.util.Log

object NXPInfaceLog {
    private const val TAG = "NXPInface"

    fun dd(message: String) {
        Log.d(TAG, message)
    }
}
