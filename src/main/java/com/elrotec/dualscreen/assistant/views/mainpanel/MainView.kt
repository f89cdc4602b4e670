/*
 * Sizes this panel from the display's width-to-height ratio, rewriting its LinearLayout params on
 * every measure pass before the normal FrameLayout measuring runs.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBar
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.ScreenUtil

class MainView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    init {
        setPadding(
            sidePadding,
            0,
            sidePadding,
            0
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val screenHeight = ScreenUtil.getDisplayHeight()
        val screenWidth = ScreenUtil.getDisplayWidth()

        val aspectRatio = screenWidth.divideInts(screenHeight)

        // Wider than 1.148: e.g. 1920x1080 gives 1.78, so width becomes 1239 px and height 0 with
        // weight 1, letting the parent LinearLayout stretch it; otherwise full width, with height
        // at 0.870 of the screen width less the status bar slot.
        if (aspectRatio > 1.148) {
            layoutParams?.width = (screenHeight * 1.148).toInt()
            layoutParams?.height = 0
            (layoutParams as LinearLayout.LayoutParams).weight = 1f
        } else {
            layoutParams?.width = LayoutParams.MATCH_PARENT
            layoutParams?.height = (screenWidth * 0.870).toInt() - StatusBar.itemSlotSize
            (layoutParams as LinearLayout.LayoutParams).weight = 0f
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        /**
         * Computed once for the class and applied to the left and right only; top and bottom
         * padding stay 0.
         */
        private val sidePadding = 15.dpToPx()
    }
}
