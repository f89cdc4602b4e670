/*
 * A LinearLayout for the hardware rings whose only added work is its background, built once from
 * two interactive colours and the shared BasePanel corner radius.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.DrawableUtils
import panel.BasePanel

/**
 * The row of the four hardware rings (CPU, GPU, power, RAM), on the same rounded background as
 * the hardware info components beside it.
 */
class HardwareInfoDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        // BasePanel.cornerRadius() is shared, so the corners match other views that use it.
        background = DrawableUtils.createBackground(
            context.getColor(R.color.colorPuretaInteractive1),
            context.getColor(R.color.colorPuretaInteractive2),
            BasePanel.cornerRadius()
        )
    }
}
