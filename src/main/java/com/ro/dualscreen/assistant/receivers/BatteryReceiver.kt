/*
 * Turns battery and power broadcasts into BatteryListener calls once register has been called.
 * Battery-changed broadcasts are converted to a whole percentage and reported only when it differs
 * from the last reported value, together with a charging flag from isCharging. Power connect and
 * disconnect are forwarded directly. isCharging works without an instance: it reads the sticky
 * battery intent when DeviceInfo reports support, and a sysfs current value otherwise.
 */
package com.ro.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import device.DeviceInfo
import app.monitor.PeriodicMonitorTask

class BatteryReceiver : BroadcastReceiver() {

    /**
     * Last percentage passed to the listener; because it starts at 0, a first reading of 0% is not
     * reported.
     */
    private var batteryLevel: Int = 0
    var listener: BatteryListener? = null

    fun register(context: Context) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BATTERY_CHANGED == intent.action) { //监听电池信息改变的Action
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) //获取充电状态信息
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                //充电中
            }
            //电池信息中获取电池电量值
            val currentBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val maxBatteryLevel: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Scales the raw level to percent, so level 45 of scale 50 gives 90.0, which is
            // truncated to 90 below.
            val levelPercentage = currentBatteryLevel * 100.0f / maxBatteryLevel
            // With no listener the stored level stays unchanged, so a listener attached later gets
            // the next broadcast whose level differs from the last one reported.
            listener?.let {
                val batteryLevel = levelPercentage.toInt()
                if (this.batteryLevel != batteryLevel) {
                    this.batteryLevel = batteryLevel
                    listener?.onBatteryChanged(batteryLevel, isCharging(context))
                }
            }
        }

        if (Intent.ACTION_POWER_CONNECTED == intent.action) {
            listener?.onPowerConnected()
        }

        if (Intent.ACTION_POWER_DISCONNECTED == intent.action) {
            listener?.onPowerDisconnected()
        }
    }

    interface BatteryListener {
        fun onBatteryChanged(level: Int, isCharging: Boolean)
        fun onPowerConnected()
        fun onPowerDisconnected()
    }

    companion object {
        fun isCharging(context: Context): Boolean {
            val isSupported = DeviceInfo.isBatteryIntentSupported()
            if (isSupported) {
                val batteryStatus: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                return if (batteryStatus != null) {
                    val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                } else {
                    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                    batteryManager.isCharging
                }
            }
            // Reached only when the battery intent is unsupported; here charging means the sysfs
            // reading exceeds 1000.
            val current = PeriodicMonitorTask.SysfsReader.readSysfsValue("sys/class/power_supply/usb/current_now")
            return current > 1000f
        }
    }

}
