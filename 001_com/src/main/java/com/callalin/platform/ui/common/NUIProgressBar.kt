package com.callalin.platform.ui.common

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A progress overlay: a spinner in the middle of a dimmed layer that takes the touches beneath it.
 */
class NUIProgressBar(activity: Activity) : FrameLayout(activity) {
    init {
        setBackgroundColor(0x66000000)
        isClickable = true
        addView(ProgressBar(activity), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
