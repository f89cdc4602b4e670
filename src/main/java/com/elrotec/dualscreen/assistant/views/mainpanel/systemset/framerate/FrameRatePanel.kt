/*
 * Makes the frame-rate panel a single focusable unit with a rounded gradient background; a click
 * is passed on to the child with id mode_view, but only while the panel holds focus.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.DrawableUtils
import panel.BasePanel

class FrameRatePanel @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    BasePanel(context, attrs, defStyleAttr, defStyleRes) {
    init {
        this.apply {
            isFocusable = true
            // Descendants cannot take focus, so the panel itself keeps it and the focus check in
            // the click listener can pass.
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS

            // 设置背景，带有圆角
            background = DrawableUtils.createGradientBackground(
                context.getColor(R.color.panel_gradient_start),
                context.getColor(R.color.panel_gradient_end),
                cornerRadius
            )

            setOnClickListener { view ->
                if (isFocused) {
                    // performClick runs whatever click listener the mode_view child has, as if it
                    // had been tapped directly.
                    findViewById<View>(R.id.mode_view).performClick()
                }
            }
        }
    }
}
