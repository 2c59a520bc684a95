/*
 * onCreate sets the style, and onCreateView runs after it, so the theme is in place before the
 * subclass inflates its view. The base also gives subclasses the application context and the
 * current orientation.
 */
package com.callalin.platform.ui.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.callalin.platform.ui.R

/**
 * Base of the platform dialogs: applies the theme put under "android:theme" in the arguments and
 * lets subclasses build their view in [createView].
 */
abstract class NUIDialogBase : DialogFragment() {

    /**
     * requireContext throws if this is read before the fragment is attached.
     */
    val applicationContext: Context
        get() = requireContext().applicationContext

    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a missing key both give 0, which leaves the fragment's default
        // style as it is.
        val theme = arguments?.getInt("android:theme", 0) ?: 0
        if (theme != 0) {
            setStyle(STYLE_NO_TITLE, theme)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container)

    companion object {
        // Returns NUIDialogTheme whatever activity is passed, for callers to put under
        // "android:theme" in the arguments.
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int = R.style.NUIDialogTheme
    }
}
