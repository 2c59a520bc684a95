/*
 * Drives MTKRangeSeekBarLayout under Robolectric with KmmQuestion rules and reads the result back
 * through its binding. It checks the number row, or the dot row when numbers are hidden, plus the
 * three label views and the seek bar's max. Each cell is a LinearLayout whose first child is the
 * TextView or dot. The tests also cover progress highlighting and its callback, drawing before any
 * question arrives, and decoding an empty rule JSON.
 */
package io.lorralor.sdk.sectionsurvey.custom

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import io.lorralor.sdk.common.R
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmRule
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MTKRangeSeekBarLayoutTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own activity and
     * layout. The hidden-number test builds a second layout for its no-rule case.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = MTKRangeSeekBarLayout(activity, Robolectric.buildAttributeSet().build())

    private fun cell(index: Int) = (layout.binding.numLayout.getChildAt(index) as LinearLayout).getChildAt(0)

    @Test
    fun ruleGivesScaleZeroBasedNumbersAndTheFirstThreeLabels() {
        // With scale 7 and zero-based numbering the cells read 0 to 6, so the seek bar max is 6,
        // one less than the scale. Of the four labels, only the first three reach the low, middle
        // and high views.
        layout.initWithQuestion(KmmQuestion(KmmRule(scale = 7, isZeroScale = true, labels = listOf("low", "mid", "high", "extra"))))

        assertEquals(7, layout.binding.numLayout.childCount)
        assertEquals((0..6).map { it.toString() }, (0 until 7).map { (cell(it) as TextView).text.toString() })
        assertEquals(listOf("low", "mid", "high"), listOf(layout.binding.lowLabel, layout.binding.middleLabel, layout.binding.highLabel).map { it.text.toString() })
        assertEquals(6, layout.binding.seekBar.max)
    }

    @Test
    fun hiddenNumbersGiveDotsAndNoRuleGivesFiveFromOne() {
        layout.initWithQuestion(KmmQuestion(KmmRule(scale = 4, hideNumber = true)))
        assertEquals(4, layout.binding.dotLayout.childCount)
        layout.setProgress(1)
        val dots = (0 until 4).map { (layout.binding.dotLayout.getChildAt(it) as LinearLayout).getChildAt(0).isEnabled }
        assertEquals(listOf(false, true, false, false), dots)

        val plain = MTKRangeSeekBarLayout(activity, Robolectric.buildAttributeSet().build())
        plain.initWithQuestion(KmmQuestion())
        assertEquals((1..5).map { it.toString() }, (0 until 5).map {
            ((plain.binding.numLayout.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString()
        })
    }

    @Test
    fun setProgressHighlightsOneCellAndTheCallbackHearsIt() {
        layout.initWithQuestion(KmmQuestion(KmmRule(scale = 5)))
        var heard = -1
        layout.setCallBack { _, progress -> heard = progress }
        layout.setProgress(2)

        assertEquals(2, heard)
        (0 until 5).forEach {
            val text = cell(it) as TextView
            val selected = it == 2
            // A null typeface is counted as not bold, so an unselected cell passes whether or not
            // any typeface was set on it.
            assertEquals(selected, text.typeface?.style == Typeface.BOLD)
            assertEquals(activity.getColor(if (selected) R.color.mtk_common_primaryColor else R.color.mtk_common_base2TextColor), text.currentTextColor)
        }
    }

    @Test
    fun drawingBeforeTheQuestionArrivesDoesNotCrash() {
        // A measure spec of 0 is MeasureSpec.UNSPECIFIED, so the layout takes its own size. Then
        // it is laid out and drawn before initWithQuestion has ever been called.
        layout.measure(0, 0)
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        layout.draw(Canvas(Bitmap.createBitmap(500, 450, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun emptyRuleJsonDecodesToTheDefaults() {
        val rule = Json.decodeFromString<KmmRule>("{}")
        assertEquals(KmmRule(), rule)
        assertFalse(rule.isZeroScale)
        // With no fields in the JSON, scale and the localized label list both default to null, not
        // to a count or an empty list.
        assertTrue(rule.scale == null && rule.getLocalizedLabelList() == null)
    }
}
