package io.lorralor.sdk.common.util

import android.content.Context
import android.text.format.DateFormat
import android.view.HapticFeedbackConstants
import android.view.View
import java.util.Locale

object Util {

    /**
     * The best pattern for the default locale holding the fields of the given skeleton.
     */
    @JvmStatic
    fun getDateFormat(skeleton: String): String = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton)

    @JvmStatic
    fun addHaptic(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
