/*
 * Robolectric tests for single quick-settings tiles. Each tile is set as an activity's content,
 * clicked, and then checked for the value it stores in AppConfig or Settings.System, its title and
 * isActive(). Tiles with a choice open a dialog of DialogOptionView rows. Choosing a row stores
 * the mode and closes the dialog after 300 ms, except fan Custom, which keeps the dialog open so
 * its speed bar can show. Other tiles send a broadcast or force-stop background packages and
 * report the result in a DialogContainer.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.SeekBar
import android.widget.TextView
import app.aidl.IBatteryService
import app.process.CleanProcessTask
import battery.BatteryServiceStandIn
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.dialog.DialogContainer
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.*
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionView
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.application.BaseApplication
import config.AppConfig
import config.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class QuickSettingsTilesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new activity is built before every test, so each tile gets a fresh content view.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        SharedPrefs.init(app)
        ThisApplication.context = app
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DialogInflater.showDialog drops a dialog asked for within 500 ms of the last one shown
        Thread.sleep(510)
    }

    /**
     * Advances the main looper by millis of simulated time. With 0 it runs only the work that is
     * already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The tile replaces the whole content, and the idle runs the work it posts on attach before
     * the test reads its title or state.
     */
    private fun <T : TCCButtonView> attach(tile: T): T = tile.also { activity.setContentView(it); idle() }

    private fun openDialog(tile: View): Dialog {
        tile.performClick()
        // 50 ms lets the dialog show. getLatestDialog() then returns the newest dialog Robolectric
        // tracked, and the assertion fails if that dialog is not showing, as happens when a
        // request falls inside the 500 ms window.
        idle(50)
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    /**
     * An id that is missing from the dialog fails with an exception at this call, not at a later
     * use.
     */
    private fun Dialog.option(id: Int): DialogOptionView = findViewById(id)

    /** Chooses the option, waits out the dialog's 300 ms and answers whether it closed. */
    private fun Dialog.choose(id: Int): Boolean {
        option(id).performClick()
        idle(300)
        return !isShowing
    }

    @Test
    fun focusLockDialogStoresTheChosenMode() {
        AppConfig.focusLockMode.value = 1
        val tile = attach(FocusLockQsItem(activity))
        assertEquals("On", tile.titleView.text)
        val dialog = openDialog(tile)
        // Mode 1 checks option_content and reads "On". option_share stores 2 and reads "On with
        // share".
        assertTrue(dialog.option(R.id.option_content).isChecked)
        assertTrue(dialog.choose(R.id.option_share))
        assertEquals(2, AppConfig.focusLockMode.value)
        assertEquals("On with share", tile.titleView.text)
    }

    @Test
    fun performanceDialogStoresTheChosenMode() {
        AppConfig.performanceSetting.setValue(0)
        val tile = attach(PerformanceQsItem(activity))
        val dialog = openDialog(tile)
        // Mode 0 checks option1, and choosing option4 stores 2, so the option ids do not follow
        // the stored numbers.
        assertTrue(dialog.option(R.id.option1).isChecked)
        assertTrue(dialog.choose(R.id.option4))
        assertEquals(2, AppConfig.performanceSetting.getValue())
        assertEquals("Overclock", tile.titleView.text)
    }

    @Test
    fun fanOffMakesTheTileInactive() {
        AppConfig.fanMode.set(5)
        val tile = attach(FanControlQsItem(activity))
        assertTrue(tile.isActive())
        val dialog = openDialog(tile)
        // Mode 5 checks fan_mode_turbo and the tile is active. Off stores 0 and the tile turns
        // inactive.
        assertTrue(dialog.option(R.id.fan_mode_turbo).isChecked)
        assertTrue(dialog.choose(R.id.fan_mode_off))
        assertEquals(0, AppConfig.fanMode.get())
        assertEquals("Off", tile.titleView.text)
        assertFalse(tile.isActive())
    }

    @Test
    fun fanSpeedBarSpansTheServiceRangeAndStoresTheSpeed() {
        ShadowServiceManager.addBinderService(BatteryServiceStandIn.NAME, IBatteryService::class.java, BatteryServiceStandIn(20, 80, 50))
        AppConfig.fanModeOptions.set(2)
        AppConfig.fanMode.set(4)
        AppConfig.fanSpeed.set(35)
        val dialog = openDialog(attach(FanControlQsItem(activity)))
        // With fanModeOptions at 2, the Off and Silent rows are hidden.
        assertEquals(View.GONE, dialog.option(R.id.fan_mode_off).visibility)
        assertEquals(View.GONE, dialog.option(R.id.fan_mode_silent).visibility)
        val bar = dialog.option(R.id.fan_mode_custom).findViewWithTag<SeekBar>("seekbar")
        // The bar's min and max come from the service (20 and 80). Its progress comes from the
        // stored fanSpeed, 35, not from the service's own 50.
        assertEquals(listOf(20, 80, 35), listOf(bar.min, bar.max, bar.progress))
        // the bar shows only once Custom is checked, which keeps the dialog open for it
        assertEquals(View.GONE, bar.visibility)
        assertFalse(dialog.choose(R.id.fan_mode_custom))
        assertEquals(View.VISIBLE, bar.visibility)
        // Custom is stored as fan mode 6.
        assertEquals(6, AppConfig.fanMode.get())
        // SeekBar clamps 90 to its max of 80, and the bar's change listener stores that 80. A
        // progress set in code, not only a user drag, therefore reaches fanSpeed.
        bar.progress = 90
        assertEquals(80, AppConfig.fanSpeed.get())
    }

    @Test
    fun controllerStyleSetsModeAndFlags() {
        AppConfig.controllerMode.set(0)
        val tile = attach(ControllerStyleQsItem(activity))
        assertTrue(tile.isActive())
        val dialog = openDialog(tile)
        assertTrue(dialog.option(R.id.controller_mode_abxy).isChecked)
        assertTrue(dialog.choose(R.id.controller_mode_pro))
        assertEquals(2, AppConfig.controllerMode.value())
        // Pro stores controller mode 2, turns modeBEnabled on and modeAEnabled off. abxy (mode 0)
        // leaves the tile active, and Pro does not.
        assertEquals(true to false, AppConfig.modeBEnabled.getValue() to AppConfig.modeAEnabled.getValue())
        assertEquals("Pro", tile.titleView.text)
        assertFalse(tile.isActive())
    }

    @Test
    fun flagTilesToggleTheirSettings() {
        listOf(ChargingSeparationQsItem(activity) to AppConfig.chargingSeparationSetting, ForceLandscapeQsItem(activity) to AppConfig.forceLandscapeSetting)
            .forEach { (tile, setting) ->
                attach(tile)
                // Both settings must be false on entry. Each pair of clicks turns the setting and
                // the tile on, then off, and the two must agree every time.
                assertFalse(tile.isActive())
                tile.performClick()
                idle()
                assertTrue(setting.getValue() && tile.isActive())
                tile.performClick()
                idle()
                assertFalse(setting.getValue() || tile.isActive())
            }
    }

    @Test
    fun vibrateTileTurnsVibrationOff() {
        val tile = attach(VibrateQsItem(activity))
        assertEquals("Vibrate on", tile.titleView.text)
        tile.performClick()
        idle()
        // The click writes 0 to the system setting "vibrate_on", and the tile then reads "Vibrate"
        // and is inactive.
        assertEquals(0, Settings.System.getInt(app.contentResolver, "vibrate_on"))
        assertEquals("Vibrate", tile.titleView.text)
        assertFalse(tile.isActive())
    }

    @Test
    fun ambientLightShowsStateAndRequestsTheOpposite() {
        // "0,1" reads as on here.
        AppConfig.joystickLightEnabled.setValue("0,1")
        val tile = attach(AmbientLightQsItem(activity))
        assertEquals("Ambient light on", tile.titleView.text)
        tile.performClick()
        tile.performClick()
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "com.ro.external.request.light.adj.action" }
        // Two clicks with no idling in between give exactly one light broadcast, with isShow true,
        // so only one of the two clicks sends.
        assertEquals(listOf(true), sent.map { it.getBooleanExtra("isShow", false) })
    }

    @Test
    fun cleanMemorySparesWhitelistedAndInputMethodPackages() {
        val packages = listOf("com.game", "com.kept", "com.keyboard", "com.front")
        packages.forEach {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = it
                applicationInfo = ApplicationInfo().apply { packageName = it }
            })
        }
        val am = app.getSystemService(ActivityManager::class.java)
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName("com.front", "com.front.Main")
        }))
        // Each package gets one running process, with pids 9000 to 9003.
        shadowOf(am).setProcesses(packages.mapIndexed { i, p -> ActivityManager.RunningAppProcessInfo(p, 9000 + i, arrayOf(p)) })
        // com.front is the top task, com.kept is on the whitelist and com.keyboard is an enabled
        // input method. Only com.game may therefore be force-stopped, which is what the assertion
        // below checks.
        AppConfig.FORCE_STOP_WHITELIST.setValue("com.other,com.kept")
        val keyboard = InputMethodInfo("com.keyboard", "com.keyboard.Ime", "Keyboard", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).run {
            setInputMethodInfoList(listOf(keyboard))
            setEnabledInputMethodInfoList(listOf(keyboard))
        }
        // Runs the clean task's background work straight away on the calling thread, so it has
        // finished when idle() returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }

        attach(CleanMemoryQsItem(activity)).performClick()
        idle()

        assertEquals(listOf(true, false, false, false), packages.map { shadowOf(am).isPackageForceStopped(it) })
        // The summary is a DialogContainer added directly to the window manager, not a Dialog, so
        // it is found among the views held by the shadow window manager. single() requires exactly
        // one.
        val container = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
            .filterIsInstance<DialogContainer>().single()
        val memory = CleanProcessTask.MemoryStats.getInstance().getDisplayAvailableText(app)
        assertEquals(app.getString(R.string.msg_cleaning_summary, 3, memory), container.findViewById<TextView>(R.id.hint).text)
    }
}
