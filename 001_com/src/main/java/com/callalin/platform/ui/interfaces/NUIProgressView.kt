package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen with a progress view that it shows while it waits.
 */
interface NUIProgressView<T : View> {
    val progressView: T

    fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }
}
