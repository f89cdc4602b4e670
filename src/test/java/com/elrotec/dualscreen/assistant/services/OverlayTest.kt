/*
 * Drives the TccServices overlay under Robolectric: key-up broadcasts toggle a TccView window,
 * HOME events, screen-off and the service binder hide or show it, its buttons switch pages or call
 * the launcher, and MainActivity follows the navigation setting. startService adds a landscape
 * display, routes the launcher bind to a QuickstepService whose displays map the tests read, and
 * creates TccServices so app.service is set before any test. settle lets delayed work run between
 * steps, and overlay() looks for an attached TccView among all window roots.
 */
package com.elrotec.dualscreen.assistant.services

import android.content.ComponentName
import android.content.Intent
import android.os.DeadObjectException
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.elrotec.dualscreen.assistant.activities.MainActivity
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.views.TccView
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.ScreenControlView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.SystemSetView
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import com.ro.mapping.base.protocol.InputEvent
import config.AppConfig
import inputmanager.InputEventManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import overview.OverviewProxy
import quickstep.QuickstepService
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OverlayTest {

    private val app get() = RuntimeEnvironment.getApplication() as ThisApplication
    private val quickstep = QuickstepService()
    private lateinit var service: ServiceController<TccServices>

    @Before
    fun startService() {
        ShadowDisplayManager.addDisplay("w960dp-h540dp-land")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.intent.action.QUICKSTEP_SERVICE").setPackage("com.android.launcher3"),
            ComponentName("com.android.launcher3", "Quickstep"), quickstep
        )
        service = Robolectric.buildService(TccServices::class.java).create()
        val binder = service.get().onBind(Intent())
        // Only connections whose class is nested in ThisApplication receive the binder, so the
        // application's own reference is filled without Robolectric binding TccServices itself.
        shadowOf(app).boundServiceConnections.filter { it.javaClass.enclosingClass == ThisApplication::class.java }
            .forEach { it.onServiceConnected(ComponentName(app, TccServices::class.java), binder) }
        settle()
    }

    private fun settle() {
        // Alternates idles with real 100 ms sleeps, about 300 ms in all, so work posted after a
        // delay or by other posted work has run before the last idle.
        repeat(3) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Searching every root view known to WindowManagerGlobal finds the overlay whichever context
     * added it; a detached TccView counts as none.
     */
    private fun overlay(): TccView? = WindowManagerGlobal.getInstance().let { g ->
        g.viewRootNames.mapNotNull { g.getRootView(it) }
    }.filterIsInstance<TccView>().firstOrNull { it.isAttachedToWindow }

    private fun keyUp(wait: Boolean = true) {
        app.sendBroadcast(Intent("action.tcc.button.key.event").putExtra("key_action_down", false))
        // With wait false there is one idle and no sleep, so the next key-up still falls inside
        // the 400 ms window.
        if (wait) settle() else ShadowLooper.idleMainLooper()
    }

    private fun buttons(view: View): List<TCCButtonView> = when (view) {
        is TCCButtonView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun press(view: TccView, title: String) {
        buttons(view.getNavigationBar()).first { it.titleView.text == title }.performClick()
        settle()
    }

    @Test
    fun keyUpTogglesOverlayButNotTwiceWithin400Ms() {
        // a first toggle inflates the overlay, so the timed key-ups below only attach and detach
        keyUp()
        Thread.sleep(450)
        // This second toggle comes 450 ms after the first, outside the window, so it hides the
        // overlay.
        keyUp()
        assertNull(overlay())
        Thread.sleep(450)
        keyUp(wait = false)
        assertNotNull(overlay())
        // This key-up comes within 400 ms of the one that showed the overlay, so it is ignored.
        keyUp(wait = false)
        assertNotNull(overlay())
        Thread.sleep(450)
        keyUp()
        assertNull(overlay())
    }

    @Test
    fun homeEventScreenOffAndBinderHideAndShowOverlay() {
        keyUp()
        // HOME is consumed while the overlay shows and hides it; the next one, with nothing shown,
        // is not.
        assertTrue(InputEventManager.getInstance().dispatch(InputEvent("HOME")))
        settle()
        assertNull(overlay())
        assertFalse(InputEventManager.getInstance().dispatch(InputEvent("HOME")))

        assertTrue(app.service!!.isReady)
        settle()
        assertNotNull(overlay())
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        settle()
        assertNull(overlay())
    }

    @Test
    fun eachNavigationButtonDoesItsActionAndAloneIsHighlighted() {
        keyUp()
        val view = overlay()!!
        press(view, "System settings")
        assertTrue(view.getMainView().getChildAt(0) is SystemSetView)
        Thread.sleep(200)
        // System settings is stored as 4; the sleep gives the save time before the read, and 1 is
        // only the fallback.
        assertEquals(4, DataStoreUtils.get<Int>("current_navigation_interface_name", 1))
        press(view, "Screen control")
        assertTrue(view.getMainView().getChildAt(0) is ScreenControlView)
        assertEquals(listOf("Screen control"), buttons(view.getNavigationBar()).filter { it.isActive() }.map { it.titleView.text })

        press(view, "Launcher")
        val launched = shadowOf(app).nextStartedActivity
        assertEquals("com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher", launched.component?.className)
        // The launch comes from the service's overlay rather than an activity, so it needs a new
        // task.
        assertTrue(launched.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        Thread.sleep(450)
        press(view, "App manager")
        // App manager asks for an overview on display 1, the one added in startService, and hides
        // the overlay.
        assertEquals(mapOf(1 to "overview from ${app.packageName}"), quickstep.displays)
        assertNull(overlay())
    }

    @Test
    fun destroyingTheServiceRemovesTheOverlayAndItsPendingReattach() {
        keyUp()
        // reset detaches and re-attaches 500 ms later; the overlay is shown again meanwhile
        app.service!!.reset()
        ShadowLooper.idleMainLooper()
        assertTrue(app.service!!.isReady)
        ShadowLooper.idleMainLooper()
        // Destroy lands while the 500 ms reattach is pending; the 600 ms sleep outlasts it, so a
        // reattach that survived would leave an overlay.
        service.destroy()
        Thread.sleep(600)
        settle()
        assertNull(overlay())
    }

    @Test
    fun aCallerOnAnotherThreadGetsTheOverlayAddedOnTheMainThread() {
        var attached = false
        val caller = thread { attached = app.service!!.isReady }
        // The main looper is idled while the caller lives, so the attach that isReady hands to the
        // main thread can run.
        while (caller.isAlive) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertTrue(attached)
        assertNotNull(overlay())
    }

    @Test
    fun storedPageIsSelectedAgainOnNextAttach() {
        DataStoreUtils.saveSync("current_navigation_interface_name", 4)
        keyUp()
        assertTrue(overlay()!!.getMainView().getChildAt(0) is SystemSetView)
    }

    @Test
    fun mainActivityWritesOpenRefreshesItsDisplayAndClosesOnCloseUnlessSecondScreenIsBlackedOut() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(AppConfig.navigationSetting.getValue().startsWith("open-"))
        settle()
        buttons(activity.get().window.decorView).first { it.titleView.text == "App manager" }.performClick()
        // MainActivity asks about display 0 with the bare package name, unlike the overlay's
        // overview request on display 1.
        assertEquals(mapOf(0 to app.packageName), quickstep.displays)

        ScreenUtil.closeSecondaryScreen(app)
        settle()
        assertTrue(ScreenUtil.isSecondaryAttached())
        // Closing the secondary screen leaves it attached; the first close- value detaches it and
        // keeps the activity, and the next finishes the activity.
        AppConfig.navigationSetting.setValue("close-1")
        settle()
        assertFalse(ScreenUtil.isSecondaryAttached())
        assertFalse(activity.get().isFinishing)

        AppConfig.navigationSetting.setValue("close-2")
        settle()
        assertTrue(activity.get().isFinishing)
    }

    @Test
    fun mainActivityRefreshOutlivesAFailedLauncherCall() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.intent.action.QUICKSTEP_SERVICE").setPackage("com.android.launcher3"),
            ComponentName("com.android.launcher3", "Quickstep"), object : OverviewProxy.Stub() {
                override fun showOverview(displayId: Int, packageName: String) {}
                // onDisplayChanged fails as a dead remote would, so App manager's refresh meets a
                // thrown DeadObjectException and the activity must still stay open.
                override fun onDisplayChanged(displayId: Int, packageName: String) = throw DeadObjectException()
            }
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        buttons(activity.get().window.decorView).first { it.titleView.text == "App manager" }.performClick()
        assertFalse(activity.get().isFinishing)
    }
}
