/*
 * Gives the volume panel a rounded background in the pane colour, with the corner radius from
 * radiusSpec, and keeps the panel itself from taking focus.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume

import android.content.Context
import android.util.AttributeSet
import panel.BasePanel
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.DrawableUtils

/** Panel of the two volume sliders, drawn like the brightness panel beside it. */
class VolumeControlPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BasePanel(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // The colour and radius are read once, at construction.
        background = DrawableUtils.createRoundRectDrawable(
            context.getColor(R.color.control_view_control_pane_background_color),
            radiusSpec.value()
        )
        isFocusable = false
    }
}
