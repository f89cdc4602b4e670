package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol

import android.app.KeyguardManager
import android.graphics.PixelFormat
import android.hardware.display.BrightnessInfo
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManagerGlobal
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.android.internal.display.BrightnessUtils
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.ro.dualscreen.assistant.application.BaseApplication
import config.AppConfig
import config.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowDisplayManagerGlobal
import viewbinding.ScreenControlViewBinding

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [BrightnessTest.DisplayBrightness::class])
class BrightnessTest {

    /** Robolectric keeps no display brightness: this keeps it per display, linear 0..1. */
    @Implements(DisplayManagerGlobal::class, isInAndroidSdk = false)
    class DisplayBrightness : ShadowDisplayManagerGlobal() {
        @Implementation
        protected fun getBrightnessInfo(displayId: Int) = BrightnessInfo(
            stored.getValue(displayId), 0f, 1f, BrightnessInfo.HIGH_BRIGHTNESS_MODE_OFF, 1f,
            BrightnessInfo.BRIGHTNESS_MAX_REASON_NONE
        )

        @Implementation
        protected fun setBrightness(displayId: Int, value: Float) { stored[displayId] = value }

        @Implementation
        protected fun setTemporaryBrightness(displayId: Int, value: Float) { shown[displayId] = value }

        companion object {
            val stored = HashMap<Int, Float>()
            val shown = HashMap<Int, Float>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ThisApplication.context = app
        SharedPrefs.init(app)
    }

    private fun linear(percent: Int) = BrightnessUtils.convertGammaToLinear(percent / 100f)

    private fun assertLevels(percent: Int, levels: Map<Int, Float>) =
        levels.values.forEach { assertEquals(linear(percent), it, 1e-4f) }

    @Test
    fun combinedSliderMovesBothScreens() {
        val second = ShadowDisplayManager.addDisplay("w480dp-h320dp")
        DisplayBrightness.stored.putAll(mapOf(0 to linear(80), second to linear(20)))
        AppConfig.brightnessSetting.saveBrightness(70)
        // the page on the second display, as the overlay service shows it
        val context = app.createDisplayContext(app.getSystemService(DisplayManager::class.java).getDisplay(second))
        val sliders = ScreenControlViewBinding.inflate(LayoutInflater.from(context)).also {
            context.getSystemService(WindowManager::class.java).addView(it.root, WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT))
            shadowOf(Looper.getMainLooper()).idle()
        }.sliding.primaryControl
        val dual = sliders.dualScreenControl
        // each screen's slider shows its own display, the combined one the saved value
        assertEquals(listOf(70, 80, 20), listOf(dual, sliders.primaryScreenControl, sliders.externalScreenControl).map { it.progress })

        // a drag only shows the new level on both screens
        val bar = (dual as ViewGroup).getChildAt(1)
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 1f, 0))
        touch(MotionEvent.ACTION_DOWN, bar.width / 2f)
        assertEquals(setOf(0, second), DisplayBrightness.shown.keys)
        assertLevels(50, DisplayBrightness.shown)
        assertEquals(linear(80), DisplayBrightness.stored[0])
        // letting go stores it on both, and R1 steps the focused slider and with it the screens'
        touch(MotionEvent.ACTION_UP, bar.width / 2f)
        assertLevels(50, DisplayBrightness.stored)
        assertTrue(dual.requestFocusFromTouch())
        dual.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1))
        assertLevels(60, DisplayBrightness.stored)
        assertEquals(listOf(60, 60, 60), listOf(dual, sliders.primaryScreenControl, sliders.externalScreenControl).map { it.progress })
        assertEquals(60, AppConfig.brightnessSetting.loadBrightness())

        // the combined slider's bottom icon locks the device
        (dual as ViewGroup).getChildAt(2).performClick()
        assertTrue(app.getSystemService(KeyguardManager::class.java).isKeyguardLocked)
    }
}
