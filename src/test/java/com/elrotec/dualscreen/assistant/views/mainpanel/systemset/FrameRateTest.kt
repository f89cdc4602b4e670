/*
 * Checks frame-rate reporting and control: FpsMonitor turns two frame-counter samples into one fps
 * report, CurrentFrameRateView draws that value rounded up and capped at the refresh rate, and the
 * frame-rate panel toggles peak and min refresh rate between 60 and 120 Hz on supported models or
 * shows a hint dialog otherwise. framePanel sets the model and the display's modes, binds the
 * panel through FrameRatePanelViewModel, shows it in an activity and focuses its root so the tests
 * can drive it by key and click.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import app.monitor.FpsMonitor
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.dialog.DialogContainer
import com.elrotec.dualscreen.assistant.viewmodel.FrameRatePanelViewModel
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate.CurrentFrameRateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import viewbinding.FrameRatePanelBinding
import java.time.Duration

/**
 * SurfaceFlinger is a host: stubs/service answers its frame counter (stubs/ first on PATH).
 */
@RunWith(RobolectricTestRunner::class)
class FrameRateTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver

    @Test
    fun fpsFromTwoCounterSamples() {
        val reported = mutableListOf<Float>()
        // The callback just collects reports so their count and value can be checked.
        val monitor = FpsMonitor(1500, object : FpsMonitor.FpsCallback {
            override fun onFps(fps: Float) { reported += fps }
        })
        // a first run of the stand-in warms the process start-up, so both samples take alike
        Runtime.getRuntime().exec("service call SurfaceFlinger 1013").waitFor()
        val start = System.nanoTime()
        monitor.sample()
        // Two real seconds pass between samples; the assertion then accepts 52 to 68 fps.
        Thread.sleep(2000)
        // the app's clock moves as far as the real one did between the two samples
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start))
        monitor.sample()
        shadowOf(Looper.getMainLooper()).idle()
        // Two samples give exactly one report.
        assertEquals(1, reported.size)
        assertEquals(60f, reported[0], 8f)
    }

    @Test
    fun shownFpsIsRoundedUpAndCappedAtTheRefreshRate() {
        val view = CurrentFrameRateView(app, null)
        fun shown(fps: Float): String {
            view.onFps(fps)
            // A fresh canvas per call makes text event 0 this call's drawing.
            val canvas = Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888))
            view.draw(canvas)
            return shadowOf(canvas).getDrawnTextEvent(0).text
        }
        // 47.2 rounds up to 48; 75 is cut to the display's 60 until peak_refresh_rate is set to
        // 90, above 75.
        assertEquals("48", shown(47.2f))
        assertEquals("60", shown(75f))        // the display's 60 Hz
        Settings.System.putFloat(resolver, "peak_refresh_rate", 90f)
        assertEquals("75", shown(75f))
    }

    private fun framePanel(model: String): FrameRatePanelBinding {
        ShadowBuild.setModel(model)
        // Modes of 60 and 120 Hz give the toggle its two values.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            Display.Mode(1, 1080, 1920, 60f), Display.Mode(2, 1080, 1920, 120f))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val binding = FrameRatePanelBinding.bind(LayoutInflater.from(activity).inflate(R.layout.layout_frame_rate_panel, null))
        FrameRatePanelViewModel().setFrameRatePanelLayoutBinding(binding)
        activity.setContentView(binding.root)
        ShadowLooper.idleMainLooper()
        // Focusing the root lets key events dispatched on it reach the panel.
        binding.root.requestFocus()
        return binding
    }

    private fun rates() = listOf("peak_refresh_rate", "min_refresh_rate").map { Settings.System.getFloat(resolver, it, 0f) }

    @Test
    fun aKeyAndClickToggleTheRefreshRateOnSupportedModels() {
        val panel = framePanel("DS-H2")
        assertEquals("60Hz", panel.modeView.text)
        // A full A press, down then up, sets both rates to 120 like a click.
        panel.root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        panel.root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(120f, 120f), rates())
        assertEquals("120Hz", panel.modeView.text)
        // A click toggles both back to 60.
        panel.root.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(60f, 60f), rates())
        assertEquals("60Hz", panel.modeView.text)
    }

    private fun hintAfterClick(panel: FrameRatePanelBinding): CharSequence {
        panel.root.performClick()
        ShadowLooper.idleMainLooper()
        // Reads the dialog from the activity's window manager; last() takes the newest container,
        // since earlier clicks in the test may have added others.
        val container = Shadow.extract<ShadowWindowManagerImpl>(panel.root.context.getSystemService(Activity.WINDOW_SERVICE)).views
            .filterIsInstance<DialogContainer>().last()
        return container.findViewById<TextView>(R.id.hint).text
    }

    @Test
    fun otherModelsAndCalibrationShowTheirHint() {
        // On an unsupported model a click opens a hint instead of changing rates.
        assertEquals(app.getString(R.string.frame_rate_unsupported_model), hintAfterClick(framePanel("Other")))
        val calibrating = framePanel("DS-H1")
        fun calibration(state: Boolean) {
            app.sendBroadcast(Intent("user.enter.fps.calibration.action").putExtra("calibration.state", state))
            ShadowLooper.idleMainLooper()
        }
        calibration(true)
        assertEquals(app.getString(R.string.frame_rate_calibrating), hintAfterClick(calibrating))
        // While calibrating the click leaves both rates unset, read as 0.
        assertEquals(listOf(0f, 0f), rates())
        // once calibration ends, a click changes the rate again
        calibration(false)
        // After calibration ends a click steps to 120 as on any supported model.
        calibrating.root.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(120f, 120f), rates())
    }
}
