/*
 * Checks the navigation bar layout built from XML attributes. The title and icon type attributes
 * set up the toolbar, the home attribute swaps in a menu icon with no handler, and otherwise
 * tapping the navigation button finishes the activity. The progress setters are checked after
 * draining the main looper each time.
 */
package io.lorralor.sdk.common.custom.widget

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MTKNavigationBarLayoutTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun bar(vararg attributes: Pair<Int, String>): MTKNavigationBarLayout {
        // Attributes are given as strings, as if inflated from XML.
        val builder = Robolectric.buildAttributeSet()
        attributes.forEach { builder.addAttribute(it.first, it.second) }
        return MTKNavigationBarLayout(activity, builder.build())
    }

    private fun navigationButton(bar: MTKNavigationBarLayout): View =
        (0 until bar.toolbar!!.childCount).map { bar.toolbar!!.getChildAt(it) }.first { it is ImageButton }

    private fun iconOf(bar: MTKNavigationBarLayout) = shadowOf(bar.toolbar!!.navigationIcon).createdFromResId

    @Test
    fun attributesSetTitleAndIconAndANavTapFinishes() {
        val bar = bar(R.attr.mtk_nav_title to "Survey", R.attr.mtk_nav_icon_type to "1")
        assertEquals("Survey", bar.toolbar!!.title)
        // Icon type "1" gives the close icon.
        assertEquals(R.drawable.mtk_common_ic_baseline_close_24, iconOf(bar))

        navigationButton(bar).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherTypeGivesTheBackArrowAndHomeTheMenuWithoutHandler() {
        // Icon type "2" gives the back arrow.
        assertEquals(R.drawable.mtk_common_ic_baseline_arrow_back_24, iconOf(bar(R.attr.mtk_nav_icon_type to "2")))

        val home = bar(R.attr.mtk_nav_type_home to "true")
        assertEquals(R.drawable.mtk_common_ic_baseline_menu_24, iconOf(home))
        navigationButton(home).performClick()
        // In home mode the tap leaves the activity running.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun titleAndProgressIndicatorSetters() {
        val bar = bar()
        bar.setTitleText("Results")
        assertEquals("Results", bar.toolbar!!.title)

        val indicator = bar.loadingIndicator!!
        // A positive value shows a determinate indicator with that progress.
        bar.setProgressIndicatorProgress(40)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, indicator.visibility)
        assertFalse(indicator.isIndeterminate)
        assertEquals(40, indicator.progress)

        // Progress 0 hides the indicator.
        bar.setProgressIndicatorProgress(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, indicator.visibility)

        // The loading calls toggle the same indicator's visibility.
        bar.showLoadingOnNavigationBar()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, indicator.visibility)
        bar.hideLoadingOnNavigationBar()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, indicator.visibility)
    }
}
