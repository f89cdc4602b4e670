/*
 * Steps the level read and written through ExternalVolumeControlView up or down, but only while
 * the music stream already sits at its maximum or minimum. Calls that come less than 30 ms after
 * the previous accepted one are ignored.
 */
package app.volume

import android.content.Context
import android.media.AudioManager
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume.ExternalVolumeControlView

class VolumeAdjuster(context: Context) {

    private val intervalMillis = 30
    /**
     * This starts at construction time, so calls within the first 30 ms are dropped too.
     */
    private var lastAdjustTime = System.currentTimeMillis()

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun decreaseVolume() {
        if (System.currentTimeMillis() - lastAdjustTime >= intervalMillis) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)) {
                val level = ExternalVolumeControlView.getVolumeLevel(audioManager)
                if (level > 0) {
                    ExternalVolumeControlView.setVolumeLevel(audioManager, level - 1)
                }
            }
            lastAdjustTime = System.currentTimeMillis()
        }
    }

    fun increaseVolume() {
        if (System.currentTimeMillis() - lastAdjustTime >= intervalMillis) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                val level = ExternalVolumeControlView.getVolumeLevel(audioManager)
                // Together with the level > 0 check in decreaseVolume, steps stop at 0 and 15.
                if (level < 15) {
                    ExternalVolumeControlView.setVolumeLevel(audioManager, level + 1)
                }
            }
            lastAdjustTime = System.currentTimeMillis()
        }
    }
}
