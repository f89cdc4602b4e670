/*
 * A slider bound to the music stream volume. Its range is the stream's min and max, read once at
 * construction; dragging and releasing both set the volume. While attached, a VolumeReceiver
 * callback moves the slider.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import com.ro.dualscreen.assistant.receivers.VolumeReceiver
import obrorex.ObroRexView

/** Slider of the music volume; it follows changes made elsewhere while attached. */
class PrimaryVolumeControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ObroRexView(context, attrs, defStyleAttr, defStyleRes) {

    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val volumeReceiver = VolumeReceiver()

    init {
        maxProgress = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        minProgress = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        setOnSlidingProgressChanged(object : OnSlidingProgressChangedListener {
            override fun onProgressChanged(progress: Int, percent: Int) {}
            override fun onProgressDragged(progress: Int) = setVolume(progress)
            override fun onProgressCommitted(progress: Int) = setVolume(progress)
        })
    }

    private fun setVolume(volume: Int) {
        // Flags 0: no volume panel is shown and no feedback sound plays.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The slider starts from the current volume; the receiver's callback then sets progress to
        // each value it passes.
        progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        volumeReceiver.register(context, { progress = it })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration made in onAttachedToWindow.
        volumeReceiver.unregister(context)
    }
}
