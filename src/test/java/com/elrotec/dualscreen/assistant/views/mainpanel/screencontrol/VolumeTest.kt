/*
 * Checks volume handling: volume-key broadcasts step an external level, kept in AudioManager
 * parameters, only when music volume is already at that end, and the page's two sliders set music
 * volume and that level and follow outside changes. AudioParameters makes getParameters echo what
 * setParameters stored, so ExternalVolumeControlView.getVolumeLevel reads back what was set.
 * idle() advances the looper 50 ms, past the 30 ms spacing between steps.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.services.TccServices
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume.ExternalVolumeControlView
import com.ro.dualscreen.assistant.application.BaseApplication
import config.SharedPrefs
import obrorex.ObroRexView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager
import quickstep.QuickstepService
import viewbinding.ScreenControlViewBinding
import java.time.Duration

// VolumeAdjuster's 30 ms spacing reads System.currentTimeMillis(): instrumented, it follows the looper's clock
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [VolumeTest.AudioParameters::class], instrumentedPackages = ["app.volume"])
class VolumeTest {

    /** Robolectric's getParameters answers null: this answers what setParameters stored. */
    @Implements(AudioManager::class)
    class AudioParameters : ShadowAudioManager() {
        /**
         * Answers in key=value form, or null when nothing was stored under that key.
         */
        @Implementation
        override fun getParameters(keys: String): String? = getParameter(keys)?.let { "$keys=$it" }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * var so the slider test can swap in the activity's manager; level and music() use the current
     * one.
     */
    private var audio = app.getSystemService(AudioManager::class.java)
    private val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private val level get() = ExternalVolumeControlView.getVolumeLevel(audio)

    @Before
    fun setUp() {
        ThisApplication.context = app
        SharedPrefs.init(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun music(volume: Int) = audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)

    private fun key(name: String, times: Int = 1) {
        // Every repeat is sent before one idle, so they arrive within the same 30 ms.
        repeat(times) { app.sendBroadcast(Intent("action.volume.key.event").putExtra("key_type", name)) }
        idle()
    }

    @Test
    fun volumeKeyStepsTheExternalLevelOnlyAtTheMusicVolumesEnd() {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("launcher", "quickstep"), QuickstepService())
        // TccServices is created before any key is sent, and the level changes below follow those
        // broadcasts.
        Robolectric.buildService(TccServices::class.java).create()
        idle()
        music(max - 1)
        // At max - 1 the key leaves the level at 0; only once music is at max does up raise it to
        // 1.
        key("KEYCODE_VOLUME_UP")
        assertEquals(0, level)
        music(max)
        key("KEYCODE_VOLUME_UP")
        assertEquals(1, level)
        // two presses within 30 ms make one step
        key("KEYCODE_VOLUME_UP", times = 2)
        assertEquals(2, level)
        // Down with music at max leaves the level at 2; with music at 0 it lowers it to 1.
        key("KEYCODE_VOLUME_DOWN")
        assertEquals(2, level)
        music(0)
        key("KEYCODE_VOLUME_DOWN")
        assertEquals(1, level)
    }

    @Test
    fun volumeSlidersSetTheMusicVolumeAndTheExternalLevel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the sliders' manager: Robolectric keeps each context's AudioManager apart, a device has one service
        audio = activity.getSystemService(AudioManager::class.java)
        music(5)
        // Seeds 5 and 7 before inflation, so the sliders start from these.
        ExternalVolumeControlView.setVolumeLevel(audio, 7)
        val sliders = ScreenControlViewBinding.inflate(activity.layoutInflater).also {
            activity.setContentView(it.root)
            idle()
        }.sliding.volumeControl
        assertEquals(listOf(5, 7), listOf(sliders.primaryVolumeControl.progress, sliders.externalVolumeControl.progress))

        // The key is dispatched at the root and reaches the slider through focus, hence the
        // request first.
        fun press(slider: ObroRexView, key: Int) {
            assertTrue(slider.requestFocusFromTouch())
            slider.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        press(sliders.primaryVolumeControl, KeyEvent.KEYCODE_BUTTON_R1)
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // R1 raised music 5 to 6; L1 lowers the level 7 to 6.
        press(sliders.externalVolumeControl, KeyEvent.KEYCODE_BUTTON_L1)
        assertEquals(6, level)

        // a change made elsewhere shows on the music slider (Robolectric's receivers read the application's manager)
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        // The broadcast names the music stream, and the slider rereads it as 9.
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
        idle()
        assertEquals(9, sliders.primaryVolumeControl.progress)
    }
}
