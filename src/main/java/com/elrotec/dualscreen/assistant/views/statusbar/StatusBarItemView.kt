/*
 * Abstract base for status icons that sizes them from the display height and makes each subclass
 * report a position index.
 */
package com.elrotec.dualscreen.assistant.views.statusbar

import android.content.Context
import android.util.AttributeSet
import com.ro.dualscreen.assistant.utils.ScreenUtil
import pressfeedback.PressFeedbackLayout

abstract class StatusBarItemView : PressFeedbackLayout {

    val iconSize = (iconBaseSize * 0.6).toInt()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    companion object {
        // Computed once, as 6.5% of display height: 1080 gives 70, and iconSize becomes 42.
        val iconBaseSize: Int = (ScreenUtil.getDisplayHeight() * 0.065f).toInt()
    }

    abstract fun getPositionIndex(): Int
}
