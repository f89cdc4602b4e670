/*
 * A slider that reads and writes one audio parameter instead of a stream volume. It loads the
 * stored level each time it is attached, and writes the level on every drag step and again on
 * release, so the parameter follows the finger.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import obrorex.ObroRexView

/** Slider of the external level 0..15, kept by the audio system as a parameter. */
class ExternalVolumeControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ObroRexView(context, attrs, defStyleAttr, defStyleRes) {

    private val audioManager = context.getSystemService(AudioManager::class.java)

    init {
        maxProgress = MAX_LEVEL
        minProgress = 0
        setOnSlidingProgressChanged(object : OnSlidingProgressChangedListener {
            override fun onProgressChanged(progress: Int, percent: Int) {}
            override fun onProgressDragged(progress: Int) = setVolumeLevel(audioManager, progress)
            override fun onProgressCommitted(progress: Int) = setVolumeLevel(audioManager, progress)
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        progress = getVolumeLevel(audioManager)
    }

    companion object {
        private const val MAX_LEVEL = 15
        /**
         * The reply to getParameters(KEY) is parsed as KEY=value; e.g. "external_volume_level=7;"
         * gives 7, and anything that does not yield an integer gives 0.
         */
        private const val KEY = "external_volume_level"

        /** The stored level, 0 while none is stored. */
        @JvmStatic
        fun getVolumeLevel(audioManager: AudioManager): Int =
            audioManager.getParameters(KEY)?.substringAfter("=")?.substringBefore(";")?.toIntOrNull() ?: 0

        @JvmStatic
        fun setVolumeLevel(audioManager: AudioManager, level: Int) {
            // Writes the key=value; form, e.g. level 7 as external_volume_level=7;.
            audioManager.setParameters("$KEY=$level;")
        }
    }
}
