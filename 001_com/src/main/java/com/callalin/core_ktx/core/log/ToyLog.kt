/*
 * Sends debug lines and category-tagged error lines to the Android log under the ToyLog tag.
 */
package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.model.Authentication

object ToyLog {
    private const val TAG = "ToyLog"

    fun dd(message: String) {
        Log.d(TAG, message)
    }

    fun e(category: Authentication, message: String) {
        Log.e(TAG, "[$category] $message")
    }
}
