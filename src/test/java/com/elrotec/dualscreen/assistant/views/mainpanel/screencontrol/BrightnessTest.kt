/*
 * Checks the screen-control brightness sliders against per-display levels: the combined slider
 * drags both screens, stores them on release, steps with R1, follows system changes and locks the
 * device, and before Android 13 the screen sliders use the 0..255 setting. DisplayBrightness takes
 * over DisplayManagerGlobal's brightness calls and keeps committed levels apart from temporary
 * ones. sliders() inflates the page, adds it as an overlay window on the given context's display
 * and idles, so the bars have their size before touch presses them at the middle.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol

import android.app.KeyguardManager
import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.BrightnessInfo
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManagerGlobal
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.os.UserHandle
import android.provider.Settings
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
import org.robolectric.util.ReflectionHelpers
import viewbinding.ScreenControlViewBinding
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [BrightnessTest.DisplayBrightness::class])
class BrightnessTest {

    /** Robolectric keeps no display brightness: this keeps it per display, linear 0..1. */
    @Implements(DisplayManagerGlobal::class, isInAndroidSdk = false)
    class DisplayBrightness : ShadowDisplayManagerGlobal() {
        /**
         * Reports the stored level as current within 0..1; getValue throws for a display with no
         * stored level, so each display a slider reads must be seeded first.
         */
        @Implementation
        protected fun getBrightnessInfo(displayId: Int) = BrightnessInfo(
            stored.getValue(displayId), 0f, 1f, BrightnessInfo.HIGH_BRIGHTNESS_MODE_OFF, 1f,
            BrightnessInfo.BRIGHTNESS_MAX_REASON_NONE
        )

        @Implementation
        protected fun setBrightness(displayId: Int, value: Float) { stored[displayId] = value }

        /**
         * Temporary levels go to shown, apart from stored, so a test can tell a drag from a
         * committed level.
         */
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
        // The views read the static context and prefs, so both are set before any inflation.
        ThisApplication.context = app
        SharedPrefs.init(app)
    }

    /**
     * Converts a slider percent through the gamma curve into the linear 0..1 unit the fake stores,
     * so expected levels match what the sliders write.
     */
    private fun linear(percent: Int) = BrightnessUtils.convertGammaToLinear(percent / 100f)

    /**
     * Every display in the map must hold the same percent, within 1e-4.
     */
    private fun assertLevels(percent: Int, levels: Map<Int, Float>) =
        levels.values.forEach { assertEquals(linear(percent), it, 1e-4f) }

    private fun sliders(context: Context) = ScreenControlViewBinding.inflate(LayoutInflater.from(context)).also {
        context.getSystemService(WindowManager::class.java).addView(it.root, WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT))
        // Idles so the page is laid out; touch reads bar.width, which is zero before layout.
        shadowOf(Looper.getMainLooper()).idle()
    }.sliding.primaryControl

    /** Touches the bar at its middle, 50 %. */
    private fun touch(bar: View, action: Int) = bar.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, bar.width / 2f, 1f, 0))

    @Test
    fun combinedSliderMovesBothScreens() {
        // The new display's id is seeded below, since getBrightnessInfo has no value for it
        // otherwise.
        val second = ShadowDisplayManager.addDisplay("w480dp-h320dp")
        DisplayBrightness.stored.putAll(mapOf(0 to linear(80), second to linear(20)))
        AppConfig.brightnessSetting.saveBrightness(70)
        // the page on the second display, as the overlay service shows it
        val sliders = sliders(app.createDisplayContext(app.getSystemService(DisplayManager::class.java).getDisplay(second)))
        val dual = sliders.dualScreenControl
        // each screen's slider shows its own display, the combined one the saved value
        assertEquals(listOf(70, 80, 20), listOf(dual, sliders.primaryScreenControl, sliders.externalScreenControl).map { it.progress })

        // a drag only shows the new level on both screens
        val bar = (dual as ViewGroup).getChildAt(1)
        touch(bar, MotionEvent.ACTION_DOWN)
        // Pressing at the middle sets 50 % as a temporary level on both displays while display 0's
        // stored 80 % stays.
        assertEquals(setOf(0, second), DisplayBrightness.shown.keys)
        assertLevels(50, DisplayBrightness.shown)
        assertEquals(linear(80), DisplayBrightness.stored[0])
        // letting go stores it on both, and R1 steps the focused slider and with it the screens'
        touch(bar, MotionEvent.ACTION_UP)
        assertLevels(50, DisplayBrightness.stored)
        assertTrue(dual.requestFocusFromTouch())
        // R1 on the root reaches the focused combined slider: 50 steps to 60, which is stored on
        // both displays, shown on all three sliders and saved in the setting.
        dual.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1))
        assertLevels(60, DisplayBrightness.stored)
        assertEquals(listOf(60, 60, 60), listOf(dual, sliders.primaryScreenControl, sliders.externalScreenControl).map { it.progress })
        assertEquals(60, AppConfig.brightnessSetting.loadBrightness())

        // a system change, reported on another thread, moves the screens' sliders on the main one
        DisplayBrightness.stored[0] = linear(30)
        // The change runs on a worker thread and join waits for it, yet the slider holds 60 until
        // the main looper idles, then shows display 0's stored 30 % rather than the 77 written.
        thread { Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 77) }.join()
        assertEquals(60, sliders.primaryScreenControl.progress)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30, sliders.primaryScreenControl.progress)

        // the combined slider's bottom icon locks the device
        (dual as ViewGroup).getChildAt(2).performClick()
        assertTrue(app.getSystemService(KeyguardManager::class.java).isKeyguardLocked)
    }

    @Test
    fun beforeAndroid13ScreenSlidersUseTheSettings0To255() {
        // Forces the pre-13 path through the static SDK_INT; finally sets it to VANILLA_ICE_CREAM
        // even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            Settings.System.putIntForUser(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 204, UserHandle.USER_CURRENT)
            val primary = sliders(app).primaryScreenControl
            // 204 of 255 is 80 %.
            assertEquals(80, primary.progress)
            touch((primary as ViewGroup).getChildAt(1), MotionEvent.ACTION_DOWN)
            // 50 % of 255 is 127.5, and the setting holds 127.
            assertEquals(127, Settings.System.getIntForUser(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, UserHandle.USER_CURRENT))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
