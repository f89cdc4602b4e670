/*
 * Acts as the process-wide Android application: it exposes itself as a static context, installs a
 * crash handler, registers for screen on/off/unlock events, and keeps a binding to the TCC
 * service. onCreate runs the setup in order, with the static context assigned before the other
 * initializers. Screen events open or close the main screen only when the lock-screen mode setting
 * equals 2. Service disconnects and binder death both lead to a new bind. onTerminate undoes the
 * setup by detaching the listener, unregistering, resetting screen state and unbinding.
 */
package com.elrotec.dualscreen.assistant.application

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import com.elrotec.dualscreen.assistant.services.TccServices
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.ScreenModeControlPanel
import com.ro.dualscreen.assistant.application.BaseApplication
import com.ro.dualscreen.assistant.receivers.ScreenReceiver
import com.ro.dualscreen.assistant.utils.Logger
import com.ro.dualscreen.assistant.utils.ScreenUtil
import config.AppConfig
import config.SharedPrefs
import core.AppController
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.service.ITccServices
import io.reactivex.rxjava3.core.Observable

class ThisApplication : BaseApplication(), ScreenReceiver.ScreenListener {

    /**
     * The context is lateinit and is assigned only in onCreate, so reading it earlier throws.
     * application is null whenever the stored context is not this class.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        val application: ThisApplication?
            get() = context as? ThisApplication
    }

    /**
     * The application's context and instance, for code outside the application.
     */
    object accessor {
        fun getContext(): Context = context

        fun getAppContext(): Context = context.applicationContext

        fun getInstance(): ThisApplication? = application
    }

    private val screenReceiver = ScreenReceiver()
    var service: ITccServices? = null
    private val serviceConnection = TccServiceConnection()

    /**
     * Called on unlock. With lock-screen mode 2, it closes the main screen and records state 2,
     * undoing what onScreenOn opened.
     */
    override fun onUserPresent() {
        Logger.logDebug(ThisApplication::class.simpleName, "onUnlockedScreen(): ")
        if (AppConfig.lockScreenMode.get() == 2) {
            ScreenUtil.closeMainScreen(this)
            AppConfig.mainScreenState.set(2)
        }
    }

    @SuppressLint("CheckResult")
    override fun onScreenOn() {
        Logger.logDebug(ThisApplication::class.simpleName, "onScreenOn(): ")
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Acts only while the keyguard still restricts input, so turning the screen on while
        // already unlocked leaves the main screen alone.
        if (km.inKeyguardRestrictedInputMode() && AppConfig.lockScreenMode.get() == 2) {
            ScreenUtil.openMainScreen(this)
            AppConfig.mainScreenState.set(1)
        }
    }

    override fun onScreenOff() {
        Logger.logDebug(ThisApplication::class.simpleName, "onScreenOff(): ")
        // The safe call skips this while no service has connected yet.
        service?.isActive()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the companion accessors work for everything that runs after this
        // line.
        ThisApplication.context = this
        Logger.initLogDir(this)
        installCrashHandler()
        SharedPrefs.init(this)
        AppController.getInstance().init(this)
        // The Unconfined dispatcher runs this block at once on the calling thread until its first
        // suspension, so the receiver is registered before bindTccService runs.
        CoroutineScope(Dispatchers.Unconfined).launch {
            screenReceiver.register(this@ThisApplication)
            screenReceiver.listener = this@ThisApplication
        }
        bindTccService()
    }

    override fun onTerminate() {
        super.onTerminate()
        // The listener is cleared only if it still points here, so another listener set later is
        // kept.
        if (screenReceiver.listener == this) {
            screenReceiver.listener = null
        }
        screenReceiver.unregister(this)
        resetScreenState()
        unbindService(serviceConnection)
    }

    private fun installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaughtException(thread, throwable)
        }
    }

    private fun handleUncaughtException(thread: Thread, throwable: Throwable) {
        val message = "thread = ${thread.name}, ex = ${throwable.message}"
        Logger.logException(
            tag = "GlobalException",
            msg = message,
            throwable = throwable
        )
        // Screen state is reset before the process is killed, so a crash goes through the same
        // cleanup as onTerminate.
        resetScreenState()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    private fun resetScreenState() {
        ScreenUtil.updateTouchDisabled(0, 0)
        ScreenModeControlPanel.reset(this)
    }

    private fun bindTccService() {
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(
            Intent(this, TccServices::class.java),
            serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    private inner class TccServiceConnection : ServiceConnection {

        @SuppressLint("CheckResult")
        override fun onServiceDisconnected(name: ComponentName?) {
            // Rebind to the service after a one-second delay
            Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe {
                bindTccService()
            }
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder leaves service null and skips the death link. A live binder rebinds as
            // soon as it dies, without waiting for onServiceDisconnected.
            service = ITccServices.TccServicesStub.asInterface(binder)
            binder?.linkToDeath({
                bindTccService()
            }, 0)
        }
    }

}
