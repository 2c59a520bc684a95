/*
 * Builds a vertical page on an AppCompatActivity and drives each survey widget once. The
 * navigation bar gets its title through an attribute set and a progress of 40. The app-test status
 * card gets a start time 36 hours back and its texts. A range question is decoded from JSON and
 * answered with 4. A SimplePopup is confirmed, and a recording timer is started and stopped on an
 * MTKPublisher. Each step prints what the widget then shows, read through its views, its binding
 * or the dialog shadow.
 */
package io.lorralor

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.custom.widget.MTKAppTestStatus
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.common.widget.SimplePopup
import io.lorralor.sdk.mtk_client_rtc.MTKPublisher
import io.lorralor.sdk.mtk_client_rtc.Util.MTKRecordingTimer
import io.lorralor.sdk.sectionsurvey.custom.MTKRangeSeekBarLayout
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.model.KmmQuestion
import kotlinx.serialization.json.Json
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Survey SDK parts on one host activity: navigation bar, app-test status card, range question,
 * popup and recording timer, each driven once.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyWidgetsExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(page)

        // Robolectric.buildAttributeSet supplies mtk_nav_title as if it were written in XML, so
        // the title goes through the constructor's attribute path.
        val bar = MTKNavigationBarLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.mtk_nav_title, "Survey").build())
        page.addView(bar)
        bar.setProgressIndicatorProgress(40)
        // Idling runs anything the bar posted to the main looper before its toolbar and indicator
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("navigation bar: title '${bar.toolbar!!.title}', progress ${bar.loadingIndicator!!.progress}")

        val card = MTKAppTestStatus(activity)
        page.addView(card)
        // 36 * 3600_000L is 129,600,000 ms, so the start time lies a day and a half back; daily is
        // passed by name.
        card.set(System.currentTimeMillis() - 36 * 3600_000L, Color.RED, "Clear stage 3", "1h 10m", "5h", "2h", daily = true)
        println("status card: ${card.findViewById<TextView>(R.id.apptest_status_date).text}")

        // Only rangeRule is given, KmmQuestion's one property; the keys inside it must match the
        // rule type's properties, because Json's default configuration rejects unknown keys.
        val question = Json.decodeFromString<KmmQuestion>("""{"rangeRule":{"scale":7,"isZeroScale":true,"labels":["Never","Sometimes","Always"]}}""")
        val range = MTKRangeSeekBarLayout(activity, Robolectric.buildAttributeSet().build())
        page.addView(range)
        range.initWithQuestion(question)
        // The callback is set after initWithQuestion and before setProgress, so the answer of 4
        // can reach it.
        range.setCallBack { _, progress -> println("range question: answer $progress") }
        range.setProgress(4)
        // Each child of numLayout is a LinearLayout whose first child is the number's TextView;
        // the casts fail if that structure changes.
        val cells = (0 until range.binding.numLayout.childCount).map {
            ((range.binding.numLayout.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text
        }
        println("range question: cells $cells, labels ${range.binding.lowLabel.text} / ${range.binding.middleLabel.text} / ${range.binding.highLabel.text}")

        // The builder calls chain, and showWithContext comes last so that the titles, texts and
        // both blocks are set before the popup is shown.
        SimplePopup().setTitleText("Submit answers?").setBodyText("You can't change them later.")
            .addCancelButtonText("Back").setConfirmBlock { println("popup: confirmed") }
            .setDismissBlock { println("popup: dismissed") }.showWithContext(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling above lets the dialog show so getLatestDialog returns it; the cast holds only
        // while SimplePopup builds an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("popup: '${shadowOf(dialog).title}' [${dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text}] [${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}]")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs whatever the positive tap posted, so the confirm and dismiss output appears here.
        shadowOf(Looper.getMainLooper()).idle()

        val publisher = MTKPublisher()
        // Both calls take the same publisher, which ties the stop to this start.
        MTKRecordingTimer.startRecordingTimer(publisher) { println("recording restarted") }
        MTKRecordingTimer.stopRecordingTimer(publisher)
        println("recording timer: started and stopped, no restart pending")
    }
}
