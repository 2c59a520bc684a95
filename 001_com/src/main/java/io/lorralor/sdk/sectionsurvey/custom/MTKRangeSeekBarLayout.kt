/*
 * A LinearLayout that shows a stepped seek bar with a row of equal-width cells, one per step, each
 * holding a number or a dot, plus up to three text labels. initWithQuestion reads the step count,
 * numbering and dot mode from the question's range rule, builds the cells and sets the bar's
 * range, so it must run before setProgress has any effect. onMeasure records the width that onDraw
 * uses to pad the bar so its steps sit under the cell centers. setProgress moves the bar and
 * highlights the matching cell, while setCallBack forwards every progress change.
 */
package io.lorralor.sdk.sectionsurvey.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.databinding.MtkRangeSeekerBarLayoutBinding
import io.lorralor.sharedmodule.model.KmmQuestion
import kotlin.math.min

class MTKRangeSeekBarLayout(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context,
        attributeSet) {

    /**
     * Inflated and attached to this layout, so the child views exist from construction.
     */
    val binding = MtkRangeSeekerBarLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Stays 0 until initWithQuestion, which makes onDraw skip padding.
     */
    var scale = 0
    var isZeroScale = false
    var hideNumber = false

    /**
     * Whichever of numLayout or dotLayout is in use; null before initWithQuestion, so setProgress
     * then only moves the bar.
     */
    var targetLayout: LinearLayout? = null
    /**
     * Zero width plus the weight 1 set in initWithQuestion splits the row evenly; this one params
     * object is shared by every cell.
     */
    private val holderLayoutParams = LayoutParams(0,
        LayoutParams.WRAP_CONTENT)
    private val contentLayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT)

    /**
     * Written in onMeasure and read in onDraw to size each cell.
     */
    private var viewWidth = 0

    init {
        // LinearLayout otherwise skips onDraw when it has no background, and the padding step
        // lives there.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Fallback size in pixels when the parent does not fix it; for example AT_MOST 400 gives a
        // width of 400, UNSPECIFIED gives 500.
        val desiredWidth = 500
        val desiredHeight = 450

        val widthMode =
            MeasureSpec.getMode(widthMeasureSpec)
        val widthSize =
            MeasureSpec.getSize(widthMeasureSpec)
        val heightMode =
            MeasureSpec.getMode(heightMeasureSpec)
        val heightSize =
            MeasureSpec.getSize(heightMeasureSpec)

        val width: Int
        val height: Int

        when (widthMode) {
            MeasureSpec.EXACTLY -> width = widthSize
            MeasureSpec.AT_MOST -> {
                width = min(desiredWidth, widthSize)
            }
            else -> width = desiredWidth
        }
        viewWidth = width

        when (heightMode) {
            MeasureSpec.EXACTLY -> height = heightSize
            MeasureSpec.AT_MOST -> {
                height = min(desiredHeight, heightSize)
            }
            else -> height = desiredHeight
        }

        setMeasuredDimension(viewWidth, height)
    }

    override fun onDraw(canvas: Canvas) {
        // Pad the seek bar so its steps line up with the centers of the number/dot cells; there are
        // no cells before initWithQuestion or with a scale of zero.
        if (scale > 0) {
            val numberWidth = viewWidth / scale
            val trackThumbSize = Util.convertDpToPixel(context, 14f).toInt()
            // For example viewWidth 1000 and scale 5 give 200-pixel cells, and with a 28-pixel
            // thumb size the padding is 100 - 28 = 72.
            val padding = (numberWidth / 2) - trackThumbSize

            binding.seekerBarContainer.setPadding(padding, 0, padding, 0)
        }
        super.onDraw(canvas)
    }

    fun initWithQuestion(question: KmmQuestion) {

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Without a range rule: 5 steps, numbering from 1, numbers shown.
        scale = question.rangeRule?.scale ?: 5
        isZeroScale = question.rangeRule?.isZeroScale ?: false
        hideNumber = question.rangeRule?.hideNumber ?: false

        // Only the chosen layout is made visible here.
        if (!hideNumber) {
            binding.numLayout.visibility = View.VISIBLE
            targetLayout = binding.numLayout
        } else {
            binding.dotLayout.visibility = View.VISIBLE
            targetLayout = binding.dotLayout
        }
        // Clearing first keeps a repeated call from doubling the cells.
        targetLayout?.removeAllViews()

        holderLayoutParams.weight = 1f
        (0 until scale).forEach { number ->
            val holderLayout = LinearLayout(context)
            holderLayout.layoutParams = holderLayoutParams
            if (hideNumber) {
                holderLayout.gravity = Gravity.CENTER
                val dotView = View(context)
                val dotSizePx = Util.convertDpToPixel(context, 8f)
                val viewSize = dotSizePx.toInt()
                dotView.layoutParams = LayoutParams(viewSize, viewSize)
                dotView.background = context.getDrawable(R.drawable.bg_dot_togglable)
                // Disabled until setProgress enables the dot at the selected index.
                dotView.isEnabled = false
                holderLayout.addView(dotView)
            } else {
                val view = TextView(context)
                view.layoutParams = contentLayoutParams
                view.textAlignment = TEXT_ALIGNMENT_CENTER
                view.textSize = 16f
                // With scale 5, zero-based numbering shows 0 to 4, otherwise 1 to 5.
                view.text = if (isZeroScale) number.toString() else (number + 1).toString()
                view.setTextColor(context.getColor(io.lorralor.sdk.common.R.color.mtk_common_base2TextColor))
                holderLayout.addView(view)
            }

            targetLayout?.addView(holderLayout)
        }

        // Only the first three labels are used; with fewer, the remaining label views keep their
        // text.
        question.rangeRule?.getLocalizedLabelList()?.forEachIndexed { index, label ->
            when (index) {
                0 -> binding.lowLabel.text = label
                1 -> binding.middleLabel.text = label
                2 -> binding.highLabel.text = label
            }
        }
        with(binding.seekBar) {
            // Progress runs 0 to scale-1, so it equals a cell index; scale 5 gives 0 to 4.
            max = scale - 1
            progress = 0
        }
        // Redraws so onDraw recomputes the padding for the new scale.
        invalidate()
    }

    /**
     * Every cell is restyled, so at most one stays highlighted; a progress outside 0 to scale-1
     * highlights none.
     */
    fun setProgress(progress: Int) {
        binding.seekBar.progress = progress
        targetLayout?.let {
            if (hideNumber) {
                (0 until it.childCount).forEach { targetPosition ->
                    val holderLayout = it.getChildAt(targetPosition) as LinearLayout
                    holderLayout.getChildAt(0).isEnabled = targetPosition == progress
                }
            } else {
                (0 until it.childCount).forEach { targetPosition ->
                    val holderLayout = it.getChildAt(targetPosition) as LinearLayout
                    val view = holderLayout.getChildAt(0) as TextView
                    if (targetPosition == progress) {
                        view.setTypeface(null, Typeface.BOLD)
                        view.setTextColor(context.getColor(io.lorralor.sdk.common.R.color.mtk_common_primaryColor))
                    } else {
                        view.setTypeface(null, Typeface.NORMAL)
                        view.setTextColor(context.getColor(io.lorralor.sdk.common.R.color.mtk_common_base2TextColor))
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; since fromUser is not checked, changes made by setProgress
     * also reach the callback.
     */
    fun setCallBack(callback: (SeekBar, Int) -> Unit) {
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                callback(seekBar, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

}
