/*
 * Builds both TextViews in code and adds them in order. The title is styled from a color resource
 * and takes its text from the layout attribute, while the detail's text and color are set only
 * through the setters.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import io.lorralor.sharedmodule.R

/**
 * One row of a card: a title on the left (android:title in the layout) and its detail on the right.
 */
class MTKTitleDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val detailView = TextView(context)

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 gives the title all the space the detail does not need, which
        // pushes the detail to the right edge.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(detailView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        titleView.setTextColor(context.getColor(R.color.mtk_common_base2TextColor))
        context.obtainStyledAttributes(attrs, R.styleable.MTKTitleDetailView).apply {
            titleView.text = getText(R.styleable.MTKTitleDetailView_android_title)
            // recycle hands the TypedArray back, so it must not be read after this line.
            recycle()
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setDetail(detail: CharSequence?) {
        detailView.text = detail
    }

    fun setDetailColor(color: Int) {
        detailView.setTextColor(color)
    }
}
