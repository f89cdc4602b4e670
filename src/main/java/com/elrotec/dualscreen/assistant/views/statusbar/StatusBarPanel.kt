/*
 * Frame for the status bar area that applies the navigation bar's width rule. When the display is
 * wider than 1.148 times its height, the width is set to that multiple of the height; otherwise it
 * matches the parent. Height wraps in both cases.
 */
package com.elrotec.dualscreen.assistant.views.statusbar

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.utils.ScreenUtil

class StatusBarPanel : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The params change before super.onMeasure, but the specs passed in were built by the parent
     * from the earlier params.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val displayHeight = ScreenUtil.getDisplayHeight()
        val displayWidth = ScreenUtil.getDisplayWidth()

        val ratio = displayWidth.divideInts(displayHeight)
        if(ratio > 1.148) {
            layoutParams?.width = (displayHeight * 1.148).toInt()
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
