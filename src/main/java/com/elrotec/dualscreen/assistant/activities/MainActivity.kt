/*
 * Runs a panel whose navigation bar swaps the main container between a home fragment and a
 * settings fragment, sends a display-change notice, or hands off to the launcher's
 * secondary-display activity. onCreate inflates the layout, registers an observer on a shared
 * system setting, and binds to the recents service named in system resources. The proxy from that
 * service exists only while it is connected. Each onResume writes an "open-" value to the setting,
 * and the observer reopens the secondary screen or finishes the activity depending on the value's
 * prefix. onDestroy releases the observer and, if the bind succeeded, the service.
 */
package com.elrotec.dualscreen.assistant.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.SystemSetViewFragment
import com.elrotec.dualscreen.assistant.views.navigationbar.NavigationBar
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.activities.BaseActivity
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.Logger
import com.ro.dualscreen.assistant.utils.ScreenUtil
import config.AppConfig
import home.HomeViewFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import overview.OverviewProxy
import app.system.ResourceUtils.getStringResource
import viewbinding.TccViewBinding

class MainActivity : BaseActivity(), NavigationBar.NavigationBarListener {
    private lateinit var binding: TccViewBinding

    /**
     * Set on connect and cleared on disconnect, so it stays null until binding completes, and
     * calls made through it are skipped while it is null.
     */
    private var overviewProxy: OverviewProxy? = null

    private var recentsComponent: ComponentName? = null

    private var serviceIntent: Intent? = null

    /**
     * True only if bindService accepted the request. It gates both the display-change call and
     * unbindService in onDestroy.
     */
    private var isServiceBound = false

    /**
     * Receives the binder asynchronously after bindRecentsService, converting it through the
     * stub's asInterface.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            overviewProxy = OverviewProxy.Stub.asInterface(service)
            Logger.logDebug(
                this@MainActivity::class.simpleName,
                "onServiceConnected: name = " + name + ",,service = " + service + ",,mOverviewProxy = " + overviewProxy
            )
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.logDebug(
                this@MainActivity::class.simpleName,
                "onServiceDisconnected: name = " + name
            )
            overviewProxy = null
        }
    }

    /**
     * Reads the recents component name from the platform's own Resources. An empty name means no
     * bind is attempted and isServiceBound stays false. Otherwise the QUICKSTEP_SERVICE action is
     * aimed at that component's package.
     */
    private fun bindRecentsService() {
        val recentsComponentName: String =
            getStringResource("config_recentsComponentName", Resources.getSystem(), null)
        if (!TextUtils.isEmpty(recentsComponentName)) {
            recentsComponent = ComponentName.unflattenFromString(recentsComponentName)
            val intent = Intent("android.intent.action.QUICKSTEP_SERVICE")
                .setPackage(recentsComponent?.getPackageName())
            serviceIntent = intent
            isServiceBound = bindService(
                intent, serviceConnection,
                BIND_AUTO_CREATE
            )
        }
    }

    // Reacts to the shared setting whose value is prefixed with "close-" or "open-".
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        // Reads the setting's current value rather than the uri. A "close-" value reopens the
        // secondary screen when one is attached and otherwise finishes this activity. An "open-"
        // value only reopens it when attached and never finishes. Other values are ignored.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            val value = AppConfig.navigationSetting.getValue()
            if (value.startsWith("close-")) {
                if (ScreenUtil.isSecondaryAttached()) {
                    ScreenUtil.openSecondaryScreen(this@MainActivity)
                } else {
                    this@MainActivity.finish()
                }
            } else if (value.startsWith("open-")) {
                if (ScreenUtil.isSecondaryAttached()) {
                    ScreenUtil.openSecondaryScreen(this@MainActivity)
                }
            }
        }
    }

    /**
     * Replaces whatever fragment occupies the main view container. commit is asynchronous, so the
     * swap is applied after this call returns.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(binding.mainView.id, fragment)
            .commit()
    }

    /**
     * Sends the current display id and this package name to the recents service. Nothing is sent
     * if binding failed, if the window has no display, or while the proxy is null. A
     * RemoteException is only printed.
     */
    private fun notifyDisplayChange() {
        val displayId = getDisplay()?.getDisplayId()
        Logger.logDebug(MainActivity::class.simpleName, "displayId = " + displayId)
        if (isServiceBound && displayId != null) {
            try {
                overviewProxy?.onDisplayChanged(displayId, getPackageName())
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs each key code and then defers to default dispatch, so key handling is unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Logger.logDebug(
            MainActivity::class.simpleName,
            "dispatchKeyEvent(): event keycode = " + event?.getKeyCode()
        )

        return super.dispatchKeyEvent(event)
    }


    /**
     * Picks the action by comparing the button's visible title with string resources, so a title
     * that matches none does nothing. Home and setup save 1 and 4 under the same key on an IO
     * coroutine that is not tied to this activity. The fragment is swapped without waiting for the
     * save.
     */
    override fun onButtonSelected(button: TCCButtonView, navigationBar: NavigationBar) {
        val content = button.titleView.getText()
        if (content == getString(R.string.home_title)) { //home
            CoroutineScope(Dispatchers.IO).launch {
                DataStoreUtils.save(
                    "current_navigation_interface_name",
                    1
                )
            }

            val fragment = HomeViewFragment()
            showFragment(fragment)
        } else if (content == getString(R.string.refresh_title)) { //refresh
            notifyDisplayChange()
        } else if (content == getString(R.string.exit_title)) { //exit
            // Starts the launcher's secondary-display activity explicitly, then finishes this one
            // so it does not stay behind.
            val intent = Intent()
            intent.setComponent(
                ComponentName(
                    "com.android.launcher3",
                    "com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher"
                )
            )
            startActivity(intent)
            finish()
        } else if (content == getString(R.string.setup_title)) { //setup
            CoroutineScope(Dispatchers.IO).launch {
                DataStoreUtils.save(
                    "current_navigation_interface_name",
                    4
                )
            }

            val fragment = SystemSetViewFragment()
            showFragment(fragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before the listener is set and before onResume, which reads
        // binding.navigationBar.
        binding = TccViewBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        binding.navigationBar.navigationBarListener = this

        // notifyForDescendants is false, so only this exact setting URI triggers the observer.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(AppConfig.navigationSetting.getKey()),
            false,
            contentObserver
        )

        bindRecentsService()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the registration from onCreate. Unbinding happens only when the bind succeeded,
        // since unbinding a connection that was never bound throws.
        contentResolver.unregisterContentObserver(contentObserver)

        if (isServiceBound) {
            unbindService(serviceConnection)
        }
    }

    protected override fun onResume() {
        super.onResume()
        // Highlights the button for the current mode again each time the activity returns.
        binding.navigationBar.selectButtonForCurrentMode()

        // The timestamp suffix makes each written value unique. Because the value starts with
        // "open-", the observer reopens the secondary screen if one is attached.
        AppConfig.navigationSetting.setValue("open-" + System.currentTimeMillis())
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }
}
