/*
 * Rounded, non-focusable panel that holds the dual, primary and external brightness sliders and
 * connects them after inflation. The dual slider refreshes the other two on system changes.
 * Through BrightnessRelay, it also pushes each of its own changes to both.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen

import android.content.Context
import android.util.AttributeSet
import panel.BasePanel
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.DrawableUtils

class ScreenControlPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
):BasePanel(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // All eight radius arguments take the same radiusSpec value.
        background = DrawableUtils.roundedBackground(
            context.getColor(R.color.control_view_control_pane_background_color),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value(),
            radiusSpec.value()
        )
        isFocusable = false
    }
    class BrightnessRelay(
        private val primary: PrimaryScreenControlView,
        private val external: ExternalScreenControlView
    ) : DualScreenControlView.BrightnessListener {

        override fun onBrightnessChanged(brightness: Int, fromUser: Boolean) {
            // Each screen is changed first and its thumb moved afterwards, so both sliders end up
            // showing the dual slider's percent.
            primary.updateSliding(brightness, fromUser)
            external.updateSliding(brightness, fromUser)
            primary.progress = brightness
            external.progress = brightness
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // All three ids must be in the inflated layout; a missing one yields null and the calls
        // below throw.
        val dualSlider = findViewById<DualScreenControlView>(R.id.dualScreenControlView)
        val primaryScreen = findViewById<PrimaryScreenControlView>(R.id.primaryScreenControlView)
        val externalScreen = findViewById<ExternalScreenControlView>(R.id.externalScreenControlView)

        dualSlider.bindScreenViews(primaryScreen, externalScreen)
        dualSlider.brightnessListener = BrightnessRelay(primaryScreen, externalScreen)
    }



}
