/*
 * Shows a full-screen TccView panel as an overlay window on an external display and keeps it in
 * step with key presses, a screen-mode setting and a bound recents service. onCreate finds the
 * external display and builds a context and WindowManager for it. It then registers key, volume,
 * display and settings listeners, binds the recents service and applies the current screen mode;
 * onDestroy undoes these. Key releases attach or detach the panel, limited by lastAttachTime and
 * minIntervalMs, and a pending mAttachDisposable timer blocks them. Binder callers run attach,
 * detach or a delayed reattach on the main thread and wait for the result.
 */
package com.elrotec.dualscreen.assistant.services

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.receivers.TccKeyReceiver
import com.elrotec.dualscreen.assistant.views.TccView
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.ScreenModeControlPanel
import com.elrotec.dualscreen.assistant.views.navigationbar.NavigationBar
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.receivers.VolumeKeyReceiver
import com.ro.dualscreen.assistant.services.DualScreenAssistantServices
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import com.ro.mapping.base.protocol.InputEvent
import com.ro.dualscreen.assistant.utils.Logger
import app.service.ITccServices
import overview.OverviewProxy
import app.volume.VolumeAdjuster
import config.AppConfig
import app.system.ResourceUtils
import inputlistener.OnInputEventListener
import inputmanager.InputEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class TccServices : DualScreenAssistantServices(), TccKeyReceiver.KeyListener {
    /**
     * Wall-clock time of the last accepted toggle, compared with minIntervalMs; starting at 0 lets
     * the first press through.
     */
    private var lastAttachTime: Long = 0
    /**
     * Window manager of the external display context; it stays null when onCreate finds no
     * external display, and then the safe calls skip every addView and removeView.
     */
    private var windowManager: WindowManager? = null
    /**
     * The proxy and mConnectedToRecents are set and cleared here, and notifyOverviewDisplay reads
     * them before asking the recents service to show its overview.
     */
    private val mOverviewConnection: ServiceConnection = object : ServiceConnection {
        // Runs when the remote process dies; it waits 1000 ms and then rebinds on the main thread
        // through reconnectOverview.
        private val mDeathRecipient = IBinder.DeathRecipient {
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReconnectOnDeath(this@TccServices))
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mOverviewProxy = OverviewProxy.Stub.asInterface(service)
            mConnectedToRecents = true
            // Without this link mDeathRecipient would never fire, and a dead recents process would
            // leave a stale proxy until a failed call.
            service.linkToDeath(mDeathRecipient, 0)
            Logger.logDebug(
                this@TccServices::class.simpleName,
                " 1 onServiceConnected: name = " + name + ",," + "service = " + service + ",,mOverviewProxy = " + mOverviewProxy
            )
        }

        @SuppressLint("CheckResult")
        override fun onServiceDisconnected(name: ComponentName) {
            // Once cleared, notifyOverviewDisplay returns false, so the app-manager button rebinds
            // instead of calling a gone proxy.
            mOverviewProxy = null
            mConnectedToRecents = false
            Logger.logDebug(
                this@TccServices::class.simpleName,
                "onServiceDisconnected: name = $name"
            )
        }

        @SuppressLint("CheckResult")
        override fun onNullBinding(name: ComponentName) {   //绑定服务时，自动回调对应的方法
            Logger.logDebug(
                this@TccServices::class.simpleName,
                "onNullBinding: name = $name"
            )
            // A null binding gives no proxy to use, so a rebind is tried after one second;
            // mIsBound is still true, so reconnectOverview unbinds first.
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReconnectOnNullBinding(this@TccServices))
        }

        @SuppressLint("CheckResult")
        override fun onBindingDied(name: ComponentName) {
            Logger.logDebug(
                this@TccServices::class.simpleName,
                "onBindingDied: name = $name"
            )
            // The same one-second delayed rebind as after binder death.
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReconnectOnBindingDied(this@TccServices))
        }
    }
    /**
     * Created lazily by attachTccView and reused; it is set to null wherever it is found detached,
     * so the next attach inflates a fresh view.
     */
    private var tccView: TccView? = null
    private var mOverviewProxy: OverviewProxy? = null
    private var mIntent: Intent? = null
    private var mRecentsComponentName: ComponentName? = null
    /**
     * True only when bindService returned true; unbindService is called only while it is set.
     */
    private var mIsBound = false
    private var mConnectedToRecents = false
    /**
     * Set by onShortPress so that the next onKeyUp, after the screen-mode panel was opened, does
     * not also toggle the main panel.
     */
    private var mSkipAttach = false
    private var mContext: Context? = null // context of the external display, used for views shown on it
    /**
     * Created at the end of onCreate; volume keys are dropped by the safe calls until then.
     */
    private var mVolumeKeysHandler: VolumeAdjuster? = null

    /**
     * Fires on changes to the screen-mode setting and is also called once directly from onCreate
     * to apply the stored value.
     */
    private val mSettingsObserver: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Mode 0 turns both screens on, 1 keeps only the main screen and 2 keeps only the
            // secondary; any other value changes no screen but still rebuilds the pages.
            when (AppConfig.SCREEN_MODE.currentValue()) {
                0 -> {
                    ScreenUtil.openMainScreen(this@TccServices)
                    // mContext is null when onCreate found no external display.
                    ScreenUtil.openSecondaryScreen(mContext)
                }
                1 -> {
                    ScreenUtil.openMainScreen(this@TccServices)
                    ScreenUtil.closeSecondaryScreen(mContext)
                }
                2 -> {
                    ScreenUtil.closeMainScreen(this@TccServices)
                    ScreenUtil.openSecondaryScreen(mContext)
                }
            }
            tccView?.getQuickSettingsPanel()?.rebuildPages()
        }
    }

    private val mVolumeKeyReceiver = VolumeKeyReceiver(object : VolumeKeyReceiver.VolumeKeyListener {
        override fun onVolumeUp() {
            mVolumeKeysHandler?.increaseVolume()

        }

        override fun onVolumeDown() {
            mVolumeKeysHandler?.decreaseVolume()
        }
    })

    /**
     * Registered for "HOME" only. It returns detachTccView's result, so the event counts as
     * consumed only when an attached panel was removed, and never while
     * ScreenUtil.isPrimaryAttached() is true.
     */
    private val mHomeInputListener: OnInputEventListener = object : OnInputEventListener.Stub() {
        override fun onInputEvent(inputEvent: InputEvent): Boolean {
            Logger.logDebug(this@TccServices::class.simpleName, "OnInputEventListener::onInputEvent: event = $inputEvent")
            return if (inputEvent.id == "HOME" && !ScreenUtil.isPrimaryAttached()) {
                detachTccView()
            } else
                false
        }
    }

    override fun onLongPress() {}
    /**
     * Checks run in this order: a swallowed release after a short press, a pending scheduled
     * attach, the primary branch, then keyguard and the time gap.
     */
    override fun onKeyUp() {
        if (mSkipAttach) {
            mSkipAttach = false
            return
        }

        // A delayed reattach from scheduleAttachTccView is still waiting; toggling now would race
        // with it.
        if (mAttachDisposable != null && !mAttachDisposable!!.isDisposed) {
            return
        }

        if (ScreenUtil.isPrimaryAttached()) {
            // Returns without dismissing when the screen-mode panel reports it cannot select; when
            // there is no view or panel, dismiss still runs.
            tccView?.getScreenModeControlPanel()?.takeIf { !it.canSelect() }?.run { return }
            ScreenModeControlPanel.dismiss(this@TccServices)
        } else {
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // The panel is not toggled while the keyguard restricts input.
            if (keyguardManager.inKeyguardRestrictedInputMode())
                return
            val currentTimeMillis = System.currentTimeMillis()
            // Accepts the press when more than minIntervalMs has passed or the clock went
            // backward. With last = 10000, a press at 10300 is ignored, one at 10500 toggles, and
            // one at 9000 also toggles.
            if (currentTimeMillis <= lastAttachTime || currentTimeMillis - lastAttachTime > minIntervalMs) {
                lastAttachTime = System.currentTimeMillis()
                // Detaches when the panel is on screen, otherwise attaches; the run block yields a
                // non-null Boolean, so the elvis branch runs only when there is no attached view.
                tccView?.takeIf { it.isAttachedToWindow }?.run {
                    Logger.logDebug(TccServices::class.simpleName, "deAttachTccView")
                    detachTccView()
                } ?:run {
                    Logger.logDebug(TccServices::class.simpleName, "attachTccView")
                    attachTccView()
                }
            }
        }
    }

    /**
     * Only when the primary is not attached; the flag makes the following onKeyUp return at once.
     */
    override fun onShortPress() {
        if (!ScreenUtil.isPrimaryAttached()) {
            ScreenModeControlPanel.show(this@TccServices)
            mSkipAttach = true
        }
    }

    /**
     * Every client gets the same binder object.
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A panel that is not on screen is dropped so that the next attach inflates it again under
        // the new configuration; an attached panel is kept.
        if (tccView == null || !tccView!!.isAttachedToWindow)
            tccView = null
    }

    override fun onCreate() {
        super.onCreate()
        // Without an external display, mContext and windowManager stay null, and the panel can
        // never be added.
        ScreenUtil.findExternalDisplay(this)
            ?.also {
                mContext = createDisplayContext(it)
                windowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as  WindowManager
                ScreenUtil.setExternalDisplay(it)
            }

        // Listeners are registered before the first onChange call, so a mode change made during
        // startup is also observed.
        registerListeners()
        bindRecentsService()

        // HOME events reach mHomeInputListener, which hides the panel.
        InputEventManager.getInstance().registerListener(mHomeInputListener, arrayOf("HOME"))

        // apply the current screen mode setting
        mSettingsObserver.onChange(true, null)
        mVolumeKeysHandler = VolumeAdjuster(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterListeners()
        // Unbinding a connection that was never bound is skipped through mIsBound.
        if (mIsBound)
            unbindService(mOverviewConnection)
        mAttachDisposable?.dispose()
        // The window is removed before the reference is dropped; without this the view would stay
        // in the window manager.
        detachTccView()
        tccView = null
        InputEventManager.getInstance().unregisterListener(mHomeInputListener)
    }

    private fun registerListeners() {
        TccKeyReceiver.register(this)
        TccKeyReceiver.setListener(this)
        mVolumeKeyReceiver.register(this)
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(ScreenUtil.getDisplayListener(), null)
        // Watches the screen-mode setting key, including descendant URIs, for all users.
        contentResolver.registerContentObserver(Settings.System.getUriFor(AppConfig.SCREEN_MODE.settingKey()), true, mSettingsObserver, UserHandle.USER_ALL)
    }

    private fun unregisterListeners() {
        // The shared listener is cleared only while it still points to this service, so a listener
        // set elsewhere stays in place.
        if (TccKeyReceiver.getListener() == this)
            TccKeyReceiver.setListener(null)
        TccKeyReceiver.unregister(this)
        mVolumeKeyReceiver.unregister(this)
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.unregisterDisplayListener(ScreenUtil.getDisplayListener())
        contentResolver.unregisterContentObserver(mSettingsObserver)
    }

    private fun attachTccView(): Boolean {
        // Locks on the service instance, so attach and detach never interleave.
        synchronized(this) {
            return try {
                tccView ?: run {
                    tccView = inflateTccView()
                }
                // Adds the view only when it is not already in a window; the result is false when
                // it is already attached or when inflation or addView throws.
                tccView?.takeIf { !it.isAttachedToWindow }?.run {
                    // Focus blocking and the selected navigation button are set before addView, so
                    // the panel appears in that state.
                    TccView.setBlockFocus(true)
                    getNavigationBar().selectButtonForCurrentMode()
                    windowManager?.addView(this, createTccLayoutParams())
                    true
                }?:false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    private fun detachTccView(): Boolean {
        synchronized(this) {
            return try {
                tccView?.takeIf { it.isAttachedToWindow }?.run {
                    // Dialogs are removed first so none outlive the panel window.
                    DialogInflater.removeAll(this@TccServices)
                    windowManager?.removeView(this)
                    true
                }?:false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    private fun createTccLayoutParams(): WindowManager.LayoutParams {
        // Sized to the display and centred. Without FLAG_NOT_FOCUSABLE, FLAG_ALT_FOCUSABLE_IM
        // keeps the window from interacting with the input method, and SOFT_INPUT_ADJUST_NOTHING
        // stops any resize for it.
        val layoutParams = WindowManager.LayoutParams(ScreenUtil.getDisplayWidth(), ScreenUtil.getDisplayHeight(),
            2021, // hidden system overlay window type
             (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS),
             PixelFormat.TRANSLUCENT)
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        layoutParams.gravity = Gravity.CENTER
        layoutParams.windowAnimations = R.style.TccViewAnimation
        return layoutParams
    }
    private fun inflateTccView(): TccView {
        val inflater = LayoutInflater.from(this@TccServices)
       // Inflated with the service context, not mContext; the window manager of the display
       // context decides which display shows it.
       return  (inflater.inflate(R.layout.view_tcc, null, true) as TccView).apply {
            // The action is chosen by comparing the button title with localised label strings; a
            // title matching none of them does nothing.
            getNavigationBar().navigationBarListener = object : NavigationBar.NavigationBarListener {
                override fun onButtonSelected(button: TCCButtonView, navigationBar: NavigationBar) {
                    val title: CharSequence = button.titleView.text
                    if (title == getString(R.string.label_screen_control)) {
                        // save selected layout index
                        CoroutineScope(Dispatchers.Default).launch {
                            // The index is saved off the main thread: 1 after screen control, 4
                            // after system settings.
                            DataStoreUtils.save("current_navigation_interface_name", 1)
                        }
                        this@apply.showScreenControlView()
                    } else if (title == getString(R.string.label_app_manager)) {
                        // Only when the secondary is not attached and more than minIntervalMs has
                        // passed. On success the panel hides for the overview; on failure the
                        // service rebinds and the panel stays. lastAttachTime moves even when the
                        // panel is not attached.
                        if (!ScreenUtil.isSecondaryAttached() && System.currentTimeMillis() - lastAttachTime > minIntervalMs) {
                            if (this@apply.isAttachedToWindow) {
                                if (!notifyOverviewDisplay()) {
                                    reconnectOverview()
                                } else {
                                    detachTccView()
                                }
                            }
                            lastAttachTime = System.currentTimeMillis()
                        }
                    } else if (title == getString(R.string.label_launcher)) {
                        val intent = Intent()
                        intent.component = ComponentName("com.android.launcher3", "com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher")
                        // Needed because the activity is started from a service context, which has
                        // no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else if (title == getString(R.string.label_system_settings)) {
                        // save selected layout index
                        CoroutineScope(Dispatchers.Default).launch {
                            DataStoreUtils.save("current_navigation_interface_name", 4)
                        }
                        this@apply.showSystemSetView()
                    }
                }
            }
        }
    }

    private fun bindRecentsService() {
        try {
            // The recents component comes from the system framework resource
            // config_recentsComponentName; when it is empty, or reading it throws, nothing is
            // bound.
            val resources = Resources.getSystem()
            val recentsComponentName: String =
                ResourceUtils.getStringResource("config_recentsComponentName", resources, null)
            if (!TextUtils.isEmpty(recentsComponentName)) {
                mRecentsComponentName = ComponentName.unflattenFromString(recentsComponentName)
                // The intent is matched by action, limited to the recents package;
                // BIND_AUTO_CREATE starts that service if it is not running.
                mIntent = Intent("android.intent.action.QUICKSTEP_SERVICE")
                mIntent!!.setPackage(mRecentsComponentName?.packageName)
                mIsBound = bindService(mIntent!!, mOverviewConnection, BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reconnectOverview() {
        try {
            // Unbinds first so the same connection is not bound twice.
            if (mIsBound)
                unbindService(mOverviewConnection)
            bindRecentsService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyOverviewDisplay(): Boolean {
        // Runs only on API 30 and above, where Context.getDisplay exists; below that it returns
        // false, and the caller rebinds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val displayId = mContext?.display?.displayId
            Logger.logDebug(TccServices::class.simpleName, "displayId = $displayId")
            if (mIsBound && mConnectedToRecents) {
                try {
                    // This counts as success even when displayId or the proxy is null, since the
                    // call is then skipped without an exception.
                    displayId?.let { mOverviewProxy?.showOverview(it, packageName) }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    return false
                }

                return true
            }
        }
        return false
    }

    /**
     * Pending delayed attach; while it is not disposed, onKeyUp ignores every press.
     */
    private var mAttachDisposable: Disposable? = null
    /**
     * Reattach from a binder reset. An attached panel is removed, and if the primary is not
     * attached a new attach runs 500 ms later, replacing any earlier timer. In every other case
     * the view reference is dropped so the next attach re-inflates.
     */
    fun scheduleAttachTccView() {
        tccView?.takeIf { it.isAttachedToWindow }
            ?.run {
                detachTccView()
                if (!ScreenUtil.isPrimaryAttached()) {
                    mAttachDisposable?.takeIf { !it.isDisposed }
                        ?.run {
                            mAttachDisposable?.dispose()
                        }
                    mAttachDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Long> {
                            override fun accept(aLong: Long) {
                                Logger.logDebug(
                                    this@TccServices::class.simpleName,
                                    "attachTccView"
                                )
                                // When the timer fires, a null view is inflated; a detached view
                                // is replaced and re-inflated; a view attached in the meantime is
                                // left alone.
                                if (tccView == null) {
                                    attachTccView()
                                } else {
                                    tccView?.takeIf { !it.isAttachedToWindow}
                                        ?.run {
                                            tccView = null
                                            attachTccView()
                                        }
                                }
                            }
                        })
                } else {
                    tccView = null
                }
            }
            ?: run {
                tccView = null
            }
    }

    companion object {
        /**
         * Minimum gap between accepted toggles; the check uses >, so a gap of exactly 400 ms is
         * rejected.
         */
        private var minIntervalMs = 400
    }

    /**
     * These three consumers only call reconnectOverview when their timer fires, holding the
     * service until then.
     */
    private class ReconnectOnDeath(private val mOverviewService: TccServices) : Consumer<Long> {
        override fun accept(aLong: Long) {
            mOverviewService.reconnectOverview()
        }
    }

    private class ReconnectOnNullBinding(private val mOverviewService: TccServices) : Consumer<Long> {
        override fun accept(aLong: Long) {
            mOverviewService.reconnectOverview()
        }
    }

    private class ReconnectOnBindingDied(private val mOverviewService: TccServices) : Consumer<Long> {
        override fun accept(aLong: Long) {
            mOverviewService.reconnectOverview()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A remote caller comes in on a binder thread; the view is inflated, added and removed on the
     * main thread, and the call waits for the result there. On the main thread it runs at once.
     */
    private fun <T> onMainThread(block: () -> T): T =
        FutureTask<T> { block() }.also { mainHandler.runWithScissors(it, 0) }.get()

    /**
     * reset schedules a reattach, isActive returns whether detachTccView removed the panel, and
     * isReady returns whether attachTccView added it; each blocks the binder thread until the main
     * thread finishes.
     */
    private val binder = object : ITccServices.TccServicesStub() {
        override fun reset() {
            onMainThread { scheduleAttachTccView() }
        }

        override fun isActive(): Boolean {
            return onMainThread { detachTccView() }
        }

        override fun isReady(): Boolean {
            return onMainThread { attachTccView() }
        }

    }
}
