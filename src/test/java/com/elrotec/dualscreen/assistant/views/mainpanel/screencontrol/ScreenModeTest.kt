/*
 * Checks the screen-mode cards of the screen-control page: each card sets AppConfig.screenMode and
 * marks itself, the running service turns the other screen off and disables touch on it, the focus
 * lock is forced outside mode 0 and restored on return, and an enabled tip holds back mode 1 until
 * dismissed. page() shows the inflated page in a plain activity, and each click is followed by
 * idle() so the 500 ms debounce has passed on the looper's clock before settings, system
 * properties or windows are read.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.os.SystemProperties
import android.view.View
import android.view.WindowManagerGlobal
import androidx.core.view.children
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.dialog.DialogContainer
import com.elrotec.dualscreen.assistant.views.wiget.DialogCheckbox
import com.elrotec.dualscreen.assistant.services.TccServices
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.ScreenModeControlPanel
import com.ro.dualscreen.assistant.application.BaseApplication
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import config.AppConfig
import config.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import quickstep.QuickstepService
import viewbinding.ScreenControlViewBinding
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// the panel's debounce reads System.currentTimeMillis(): instrumented, it follows the looper's clock
@Config(application = BaseApplication::class, instrumentedPackages = ["com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol"])
class ScreenModeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ThisApplication.context = app
        SharedPrefs.init(app)
    }

    /** Lets the debounce of 500 ms pass and the main looper run. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun page(): ScreenControlViewBinding {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return ScreenControlViewBinding.inflate(activity.layoutInflater).also {
            activity.setContentView(it.root)
            idle()
        }
    }

    @Test
    fun eachCardSetsTheModeAndTheServiceTurnsThatScreenOff() {
        ShadowDisplayManager.addDisplay("w480dp-h320dp")
        // TccServices is created so the screen and touch effects below can be observed; its
        // launcher bind gets a QuickstepService.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("launcher", "quickstep"), QuickstepService())
        Robolectric.buildService(TccServices::class.java).create()
        // With the tip off, mode 1 applies at once rather than waiting for the dialog.
        DataStoreUtils.saveSync("is_show_close_secondary_screen_tip", false)
        val cards = page().screenMode
        // Read on each call, so it shows the latest mode's value.
        val touch = { SystemProperties.get("sys.temp.disabled.touch") }
        // Two options on the lower card; the first stays marked after the card is left.
        cards.screenBelow.setModeOptions("60Hz", "120Hz")

        cards.screenBelow.performClick()
        idle()
        assertEquals(2, AppConfig.screenMode.get())
        assertEquals(listOf(false, false, true), listOf(cards.abnormalDisplay, cards.screenAbove, cards.screenBelow).map(View::isSelected))
        assertTrue(ScreenUtil.isPrimaryAttached())
        // Touch reads 1,0 in mode 2, with the primary display attached; mode 1 below turns it to
        // 0,1 and mode 0 to 0,0.
        assertEquals("1,0", touch())

        cards.screenAbove.performClick()
        idle()
        assertEquals(1, AppConfig.screenMode.get())
        assertEquals(listOf(false, true, false), listOf(cards.abnormalDisplay, cards.screenAbove, cards.screenBelow).map(View::isSelected))
        // the card left keeps the mark on its option
        assertEquals(listOf(true, false), cards.screenBelow.selectButton.children.map(View::isSelected).toList())
        assertTrue(ScreenUtil.isSecondaryAttached())
        assertEquals("0,1", touch())

        cards.abnormalDisplay.performClick()
        idle()
        assertEquals(0, AppConfig.screenMode.get())
        assertEquals("0,0", touch())
    }

    @Test
    fun focusLockIsForcedOutsideModeZeroAndRestoredOnReturn() {
        DataStoreUtils.saveSync("is_show_close_secondary_screen_tip", false)
        // Starting at 0 makes the snapshot taken on leaving mode 0 equal 0.
        AppConfig.focusLock.set(0)
        val cards = page().screenMode

        cards.screenAbove.performClick()
        idle()
        // Outside mode 0 the forced lock here equals the mode, 1 now and 2 below.
        assertEquals(1, AppConfig.focusLock.get())
        // 1 -> 2 keeps the snapshot taken when mode 0 was left
        cards.screenBelow.performClick()
        idle()
        assertEquals(2, AppConfig.focusLock.get())
        cards.abnormalDisplay.performClick()
        idle()
        assertEquals(0, AppConfig.screenMode.get())
        // Returning to mode 0 restores the saved 0, not the 2 in force.
        assertEquals(0, AppConfig.focusLock.get())

        // the key's short press and the press after it go through the same store and restore
        ScreenModeControlPanel.show(app)
        // show switches to 2, the mode last left for 0, and applies its lock; dismiss brings both
        // back to 0.
        assertEquals(2, AppConfig.screenMode.get())
        assertEquals(2, AppConfig.focusLock.get())
        ScreenModeControlPanel.dismiss(app)
        assertEquals(0, AppConfig.screenMode.get())
        assertEquals(0, AppConfig.focusLock.get())
    }

    @Test
    fun tipComesBeforeModeOneUntilItsBoxIsTicked() {
        DataStoreUtils.saveSync("is_show_close_secondary_screen_tip", true)
        val cards = page().screenMode

        cards.screenAbove.performClick()
        idle()
        // the tip is up and the mode waits for it
        assertEquals(0, AppConfig.screenMode.get())
        tip()!!.run {
            // Clicking the layout ticks the box, and dismissing the dialog then lets the waiting
            // mode 1 through.
            findViewById<View>(R.id.checkbox_layout).performClick()
            assertTrue(findViewById<DialogCheckbox>(R.id.dialog_checkbox).isChecked)
            dismiss()
        }
        idle()
        assertEquals(1, AppConfig.screenMode.get())

        // ticked: mode 1 comes at once from now on
        cards.abnormalDisplay.performClick()
        idle()
        cards.screenAbove.performClick()
        idle()
        assertNull(tip())
        assertEquals(1, AppConfig.screenMode.get())
    }

    /**
     * singleOrNull gives null for no attached DialogContainer and also for two or more, so tip()!!
     * fails if tips pile up.
     */
    private fun tip() = WindowManagerGlobal.getInstance().windowViews.filterIsInstance<DialogContainer>()
        .singleOrNull { it.isAttachedToWindow }
}
