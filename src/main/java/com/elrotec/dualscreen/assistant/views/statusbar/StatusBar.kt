/*
 * A horizontal bar of status icons. The battery view is added once in the constructor, while the
 * wifi, internet speed and bluetooth views exist only while the bar is attached. On attach, fresh
 * views are inflated and added after the battery, bound to status controllers, and the receivers
 * feeding those controllers are registered. Detach unregisters, releases and removes those three
 * views. Descendants are blocked from taking focus.
 */
package com.elrotec.dualscreen.assistant.views.statusbar

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import bluetooth.BluetoothStatusController
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.battery.BatteryView
import com.elrotec.dualscreen.assistant.views.statusbar.bluetooth.BluetoothView
import com.elrotec.dualscreen.assistant.views.statusbar.internetspeed.InternetSpeedView
import com.elrotec.dualscreen.assistant.views.statusbar.wifi.WifiView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.extension.enableLayoutTransition
import com.ro.dualscreen.assistant.extension.inflateView
import com.ro.dualscreen.assistant.receivers.BluetoothReceiver
import com.ro.dualscreen.assistant.receivers.WifiReceiver
import com.ro.dualscreen.assistant.utils.Logger
import wifi.WifiStatusController

class StatusBar : LinearLayout {
    companion object {
        private val itemSpacing: Int = dpToPx(10)
        private val horizontalPadding: Int = dpToPx(15)
        /**
         * Width one status icon occupies, including spacing, from the shared base icon size.
         */
        val itemSlotSize: Int = StatusBarItemView.iconBaseSize + itemSpacing
    }

    /**
     * Assigned only in bindViewControllers, so init and release need inflateStateViews to have run
     * first.
     */
    private lateinit var wifiViewController: WifiStatusController
    private lateinit var bluetoothViewController: BluetoothStatusController

    private var batteryView: BatteryView? = null
    private var internetSpeedView: InternetSpeedView? = null
    private var wifiView: WifiView? = null
    private var bluetoothView: BluetoothView? = null

    private val tag: String = StatusBar::class.java.simpleName
    /**
     * One receiver of each kind per bar, kept across attach cycles: each attach registers it and
     * each detach unregisters it.
     */
    private val bluetoothReceiver = BluetoothReceiver()
    private val wifiReceiver = WifiReceiver()

    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        isFocusable = false
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        enableLayoutTransition()

        setPadding(horizontalPadding, paddingTop, horizontalPadding, 0)

        addBatteryView()
    }

    private fun bindViewControllers(wifiView: WifiView, bluetoothView: BluetoothView) {
        wifiViewController = WifiStatusController(this, wifiView, wifiReceiver)
        bluetoothViewController = BluetoothStatusController(this, bluetoothView, bluetoothReceiver)
    }

    private fun addBatteryView() {
        batteryView = R.layout.item_battery.inflateView(this, false) as BatteryView
        addStateView(batteryView)
    }

    /**
     * Each call creates new views and controllers, replacing those from an earlier attach.
     */
    private fun inflateStateViews() {
        internetSpeedView =
            R.layout.item_internet_speed.inflateView(this, false) as InternetSpeedView
        wifiView = R.layout.item_wifi.inflateView(this, false) as WifiView
        bluetoothView = R.layout.item_bluetooth.inflateView(this, false) as BluetoothView

        addStateView(wifiView)
        addStateView(internetSpeedView)
        addStateView(bluetoothView)

        bindViewControllers(wifiView!!, bluetoothView!!)
    }

    /**
     * Ignores null and views already in this bar, so a view is never added twice.
     */
    @Synchronized
    fun addStateView(view: StatusBarItemView?) {
        if (view == null) return
        if (view.parent == this) return
        addView(view)
    }

    @Synchronized
    fun removeStateView(view: StatusBarItemView?) {
        if (view?.parent == this) {
            Logger.logDebug(StatusBar::class.simpleName, "removeStateView(): 1")
            removeView(view)
        } else if (view != null && view.isAttachedToWindow) {
            Logger.logDebug(StatusBar::class.simpleName, "removeStateView(): 2")
            val parent = (view.parent as ViewGroup)
            parent.removeView(view)
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Views and controllers must exist before receivers are registered and controllers
        // started.
        inflateStateViews()

        wifiReceiver.register(context)
        wifiViewController.init()

        bluetoothReceiver.register(context)
        bluetoothViewController.init()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        wifiReceiver.unregister(context)
        wifiViewController.release()

        bluetoothReceiver.unregister(context)
        bluetoothViewController.release()

        removeStateView(wifiView)
        removeStateView(internetSpeedView)
        removeStateView(bluetoothView)
    }
}
