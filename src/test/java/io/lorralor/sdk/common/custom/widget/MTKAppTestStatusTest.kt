/*
 * Checks the app-test status card: set fills the date, description and playtime rows. The daily
 * flag decides which playtime row takes the given colour and which required-playtime title shows.
 * Each row is read with child 0 as the title and child 1 as the detail.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MTKAppTestStatusTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The playtime row not picked by the daily flag shows this primary colour.
     */
    private val primary = activity.getColor(R.color.mtk_common_primaryColor)

    private fun MTKAppTestStatus.row(id: Int) = findViewById<MTKTitleDetailView>(id)
    private fun MTKTitleDetailView.title() = (getChildAt(0) as TextView).text.toString()
    private fun MTKTitleDetailView.detail() = getChildAt(1) as TextView

    @Test
    fun dailyAndTotalModesColourTodayAndTotal() {
        val card = MTKAppTestStatus(activity)
        // 36 hours before now is one full day plus 12 hours, which the card reports as day 2.
        val start = System.currentTimeMillis() - 36 * 60 * 60 * 1000L
        card.set(start, Color.RED, "Play the new stage", "1h", "5h", "2h", daily = true)

        assertTrue(card.findViewById<TextView>(R.id.apptest_status_date).text.startsWith("Day 2 ("))
        assertEquals("Play the new stage", card.row(R.id.apptest_status_desc).detail().text.toString())
        assertEquals(Color.RED, card.row(R.id.apptest_status_today).detail().currentTextColor)
        assertEquals(primary, card.row(R.id.apptest_status_total).detail().currentTextColor)
        assertEquals(activity.getString(R.string.common_text_required_playtime_daily), card.row(R.id.apptest_status_required).title())
        // The last playtime string fills the required row's detail.
        assertEquals("2h", card.row(R.id.apptest_status_required).detail().text.toString())

        // With daily false the given colour moves to the total row and the title changes to the
        // total requirement.
        card.set(start, Color.RED, "Play the new stage", "1h", "5h", "10h", daily = false)
        assertEquals(primary, card.row(R.id.apptest_status_today).detail().currentTextColor)
        assertEquals(Color.RED, card.row(R.id.apptest_status_total).detail().currentTextColor)
        assertEquals(activity.getString(R.string.common_text_required_playtime_total), card.row(R.id.apptest_status_required).title())
    }
}
