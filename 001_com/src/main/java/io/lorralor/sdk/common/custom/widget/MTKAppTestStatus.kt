/*
 * Shows the status of an app test: the current day of the test period with its start and end
 * times, plus description, today, total and required-playtime values. The caller passes everything
 * to set(), which fills the inflated child views. Whether the requirement is daily or total
 * decides the required title and which of the two counters gets the caller's color; the other
 * counter gets the primary color.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.MtkApptestStatusBinding

import java.text.SimpleDateFormat
import java.util.Date

class MTKAppTestStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private val binding : MtkApptestStatusBinding = MtkApptestStatusBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Builds the label for the current day window, counted from the start time. For a start 36
     * hours ago, days is 1, the window runs from start+24h to start+48h minus one minute, and the
     * day shown is 2.
     */
    private fun getDateString(time: Long): String {
        val dateFormatter = SimpleDateFormat(Util.getDateFormat("MMM dd hh:mm a"))

        val diff = Date().time - time
        // Integer division truncates to whole elapsed days, so 36 hours ago gives 1.
        val days = diff / DateUtils.DAY_IN_MILLIS // 필드 스터디 기간 [일(day)]
        // This is the end of the current day window, counted from the start; one minute is taken
        // off below so the end time shows the last minute of that day.
        val nextDay = DateUtils.DAY_IN_MILLIS * days + DateUtils.DAY_IN_MILLIS
        val startDate = dateFormatter.format(Date(days * DateUtils.DAY_IN_MILLIS + time))
        val endDate = dateFormatter.format(Date(time + nextDay - DateUtils.MINUTE_IN_MILLIS))
        return context.getString(R.string.android_project_period_day_from_time_to_time, (days + 1).toInt(), startDate, endDate)
    }

    private fun getRequireText(daily: Boolean): Int {
        return if(daily) R.string.common_text_required_playtime_daily
        else R.string.common_text_required_playtime_total
    }

    /**
     * For a daily requirement, today's counter gets the caller's color; for a total requirement it
     * falls back to the primary color.
     */
    private fun getTodayColor(color: Int, daily: Boolean): Int {
        return if(!daily) ContextCompat.getColor(context, R.color.mtk_common_primaryColor)
        else color
    }

    /**
     * This is the mirror of getTodayColor, so only one of the today and total counters ever shows
     * the caller's color.
     */
    private fun getTotalColor(color: Int, daily: Boolean): Int {
        return if(daily) ContextCompat.getColor(context, R.color.mtk_common_primaryColor)
        else color
    }

    /**
     * Description always uses the caller's color, and the required row's title switches between
     * daily and total wording.
     */
    fun set(time: Long, color: Int, desc: String, today: String, total: String, required: String, daily: Boolean) {
        binding.apply {
            apptestStatusDate.text = getDateString(time)
            apptestStatusDesc.apply {
                setDetail(desc)
                setDetailColor(color)
            }
            apptestStatusToday.apply {
                setDetail(today)
                setDetailColor(getTodayColor(color, daily))
            }
            apptestStatusTotal.apply {
                setDetail(total)
                setDetailColor(getTotalColor(color, daily))
            }
            apptestStatusRequired.apply {
                setTitle(context.getString(getRequireText(daily)))
                setDetail(required)
            }
        }
    }
}
