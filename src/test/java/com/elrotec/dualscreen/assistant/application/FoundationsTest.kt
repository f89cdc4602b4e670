/*
 * Robolectric tests of behaviour the application sets up at start. They cover lock-screen mode
 * driving mainScreenState from screen-on and user-present broadcasts, the typed data store, and
 * opening and closing the main screen. Results are read from AppConfig,
 * ScreenUtil.isPrimaryAttached and the sys.temp.disabled.touch system property, where "1,0" goes
 * with a closed main screen and "0,0" with an open one.
 */
package com.elrotec.dualscreen.assistant.application

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.SystemProperties
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FoundationsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sleeping between idles lets work posted from other threads reach the main looper, and the
     * final idle runs whatever arrived during the last sleep.
     */
    private fun settle() {
        repeat(3) { ShadowLooper.idleMainLooper(); Thread.sleep(150) }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun lockScreenModeTwoOpensMainScreenUnderKeyguardAndClosesItOnUnlock() {
        AppConfig.lockScreenMode.set(2)
        val keyguard = app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Makes KeyguardManager.inKeyguardRestrictedInputMode return true for the broadcasts that
        // follow.
        shadowOf(keyguard).setinRestrictedInputMode(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        settle()
        // With mode 2 and the keyguard up, screen-on leaves the state at 1. The unlock below moves
        // it to 2 and closes the main screen.
        assertEquals(1, AppConfig.mainScreenState.get())

        shadowOf(keyguard).setinRestrictedInputMode(false)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        settle()
        assertEquals(2, AppConfig.mainScreenState.get())
        assertTrue(ScreenUtil.isPrimaryAttached())
        assertEquals("1,0", SystemProperties.get("sys.temp.disabled.touch"))
    }

    @Test
    fun screenOnOutsideLockScreenModeLeavesMainScreenState() {
        // With mode 0, the same broadcasts must leave mainScreenState at its default 0 and attach
        // nothing.
        AppConfig.lockScreenMode.set(0)
        val keyguard = app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        shadowOf(keyguard).setinRestrictedInputMode(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        settle()
        assertEquals(0, AppConfig.mainScreenState.get())
        assertFalse(ScreenUtil.isPrimaryAttached())
    }

    @Test
    fun dataStoreSavesAndReadsByType() {
        DataStoreUtils.saveSync("current_navigation_interface_name", 4)
        // The stored 4 wins over the default 1, and a key that was never saved returns its
        // default.
        assertEquals(4, DataStoreUtils.get<Int>("current_navigation_interface_name", 1))
        assertEquals("none", DataStoreUtils.get("missing_key", "none"))
    }

    @Test
    fun closingAndReopeningMainScreenAddsAndRemovesBlackOut() {
        ScreenUtil.closeMainScreen(app)
        settle()
        assertTrue(ScreenUtil.isPrimaryAttached())
        assertEquals("1,0", SystemProperties.get("sys.temp.disabled.touch"))

        ScreenUtil.openMainScreen(app)
        settle()
        assertFalse(ScreenUtil.isPrimaryAttached())
        assertEquals("0,0", SystemProperties.get("sys.temp.disabled.touch"))
    }
}
