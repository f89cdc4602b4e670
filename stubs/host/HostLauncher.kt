/*
 * The start: a short launcher under Robolectric that plays only the host's part for the app. It
 * adds a second display, reports the battery level, publishes the battery and fan service's
 * stand-in, lets the real ThisApplication start and binds its TccServices as the system would,
 * routes the launcher's quickstep binding to the stand-in (stubs/java/quickstep), sends the
 * device's key broadcast, then prints what the overlay shows, presses each navigation button and
 * prints the page, and launches MainActivity and prints its views. The kernel's memory total comes
 * from MeminfoDebug, registered for the whole host in robolectric.properties.
 * Run: see README (Start).
 */
package host

import android.content.ComponentName
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import app.aidl.IBatteryService
import battery.BatteryServiceStandIn
import com.elrotec.dualscreen.assistant.activities.MainActivity
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.services.TccServices
import com.elrotec.dualscreen.assistant.views.TccView
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import quickstep.QuickstepService

@RunWith(RobolectricTestRunner::class)
class HostLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as ThisApplication
        val displayId = ShadowDisplayManager.addDisplay("w960dp-h540dp-land")
        println("host: second display $displayId added")
        val level = 80
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PRESENT, true)
        )
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)

        ShadowServiceManager.addBinderService(
            BatteryServiceStandIn.NAME, IBatteryService::class.java, BatteryServiceStandIn(20, 80, 40)
        )
        val quickstep = QuickstepService()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.intent.action.QUICKSTEP_SERVICE").setPackage("com.android.launcher3"),
            ComponentName("com.android.launcher3", "com.android.quickstep.TouchInteractionService"),
            quickstep
        )
        val controller = Robolectric.buildService(TccServices::class.java).create()
        val binder = controller.get().onBind(Intent(app, TccServices::class.java))
        val name = ComponentName(app, TccServices::class.java)
        shadowOf(app).boundServiceConnections
            .filter { it.javaClass.enclosingClass == ThisApplication::class.java }
            .forEach { it.onServiceConnected(name, binder) }
        println("host: TccServices bound, application holds ${app.service}")

        app.sendBroadcast(Intent("action.tcc.button.key.event").putExtra("key_action_down", false))
        ShadowLooper.idleMainLooper()
        val overlay = windowViews().filterIsInstance<TccView>().firstOrNull()
        println("host: key broadcast sent, overlay attached: ${overlay?.isAttachedToWindow == true}")
        overlay?.let { print(it, "") }

        val bar = overlay?.getNavigationBar() ?: return
        buttons(bar).forEach { button ->
            button.performClick()
            ShadowLooper.idleMainLooper()
            val page = overlay.getMainView().let { if (it.childCount > 0) it.getChildAt(0) else null }
            val started = shadowOf(app).nextStartedActivity?.component?.className
            println("host: pressed '${button.titleView.text}' -> page ${page?.javaClass?.simpleName}, " +
                "quickstep ${quickstep.displays}, activity started: $started")
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println("host: MainActivity started")
        print(activity.window.decorView, "")
    }

    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { global ->
        global.viewRootNames.mapNotNull { global.getRootView(it) }
    }

    private fun buttons(view: View): List<TCCButtonView> = when (view) {
        is TCCButtonView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
