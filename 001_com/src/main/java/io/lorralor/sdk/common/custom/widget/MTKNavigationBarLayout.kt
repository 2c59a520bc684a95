/*
 * Provides an app bar with a toolbar, an image view and a linear loading indicator, set up from
 * XML attributes when the view is inflated. The constructor picks the navigation icon: a menu icon
 * for the home type, otherwise close or back. For every type except home, the navigation click
 * finishes the hosting Activity. The progress and loading methods post their changes to the main
 * looper, so any thread may call them.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator

import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R

// Navigation Bar 기본
class MTKNavigationBarLayout : AppBarLayout {
    var toolbar: MaterialToolbar? = null
    var imageView: ImageView? = null
    var isHomeType: Boolean = false
    var loadingIndicator: LinearProgressIndicator? = null

    /**
     * The views are looked up right after inflating the layout, so the public fields are null only
     * if the layout lacks those ids.
     */
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        inflate(context, R.layout.mtk_navigation_appbar_layout, this)
        toolbar = findViewById(R.id.toolbar_internal)
        imageView = findViewById(R.id.toolbar_image_view)
        toolbar?.setTitleTextColor(context.getColor(R.color.mtk_common_baseTextColor))

        loadingIndicator = findViewById(R.id.loading_indicator)

        if (attributeSet != null) {
            val attributes: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MTKNavigationBarLayout, 0, 0)
            val titleText: CharSequence? = attributes.getText(R.styleable.MTKNavigationBarLayout_mtk_nav_title)
            // An icon type of 1, which is also the default, gives the close icon; any other value
            // gives the back arrow.
            val type: Int = attributes.getInt(R.styleable.MTKNavigationBarLayout_mtk_nav_icon_type, 1)
            isHomeType = attributes.getBoolean(R.styleable.MTKNavigationBarLayout_mtk_nav_type_home, false)
            toolbar?.title = titleText
            if (isHomeType) {
                toolbar?.navigationIcon = ContextCompat.getDrawable(context, R.drawable.mtk_common_ic_baseline_menu_24)
            } else {
                if (type == 1) {
                    toolbar?.navigationIcon =
                        ContextCompat.getDrawable(context, R.drawable.mtk_common_ic_baseline_close_24)
                } else {
                    toolbar?.navigationIcon =
                        ContextCompat.getDrawable(context, R.drawable.mtk_common_ic_baseline_arrow_back_24)
                }
            }
            // The tint is applied only when attributes are present, so a view built with a null
            // attribute set keeps the default tint and has no navigation icon.
            toolbar?.setNavigationIconTint(context.getColor(R.color.mtk_common_base2TextColor))
            attributes.recycle()
        }

        // Home-type bars get no click listener here; the menu action is left to whoever owns the
        // toolbar.
        if(!isHomeType)
            // The cast requires the view's context to be an Activity; any other context throws
            // when the icon is tapped.
            toolbar?.setNavigationOnClickListener { v ->
                Util.addHaptic(v)
                (context as Activity).finish()
            }
    }

    /**
     * Any string other than "close" gives the back arrow. The tint set in the constructor is not
     * reapplied here.
     */
    fun setNavigationIcon(type: String) {
        if (type == "close") {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, R.drawable.mtk_common_ic_baseline_close_24)
        } else {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, R.drawable.mtk_common_ic_baseline_arrow_back_24)
        }
    }

    /**
     * Passing 0 hides the bar. Any other value makes it determinate and animates to that value,
     * with no show animation.
     */
    fun setProgressIndicatorProgress(progress: Int) {
        Handler(Looper.getMainLooper()).post {
            if(progress == 0) loadingIndicator?.visibility = GONE
            else {
                loadingIndicator?.visibility = VISIBLE
                loadingIndicator?.isIndeterminate = false
                loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_NONE
                loadingIndicator?.setProgress(progress, true)
            }
        }
    }

    /**
     * The action bar's own title is turned off so only the toolbar title shows; if the context is
     * not an AppCompatActivity, this step does nothing.
     */
    fun setTitleText(resourceID: Int) {
        (context as? AppCompatActivity)?.supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar?.title = resources.getString(resourceID)
    }

    fun setTitleText(s: String?) {
        (context as? AppCompatActivity)?.supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar?.title = s
    }

    fun showLoadingOnNavigationBar() {
        Handler(Looper.getMainLooper()).post {
            loadingIndicator?.visibility = VISIBLE
            // The inward animation is set before show(), so the bar animates in, unlike the
            // progress path, which uses SHOW_NONE.
            loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_INWARD
            loadingIndicator?.show()
        }
    }

    fun hideLoadingOnNavigationBar() {
        Handler(Looper.getMainLooper()).post {
            loadingIndicator?.visibility = GONE
            loadingIndicator?.hide()
        }
    }

}
