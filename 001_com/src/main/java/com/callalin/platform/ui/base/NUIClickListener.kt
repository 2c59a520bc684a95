package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that swallows a click coming within [interval] ms of the last one it let through.
 */
abstract class NUIClickListener(private val interval: Long = 500) : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSwallowClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < interval) {
            return
        }
        lastClickTime = now
        onSwallowClick(view)
    }
}
