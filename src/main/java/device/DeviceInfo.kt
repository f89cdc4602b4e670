/*
 * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, which returns
 * the last such intent without subscribing. No intent, or no EXTRA_PRESENT in it, gives false.
 */
package device

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.ro.dualscreen.assistant.application.BaseApplication

object DeviceInfo {

    /**
     * Whether the battery broadcast reports a battery, so its charging status can be trusted.
     */
    fun isBatteryIntentSupported(): Boolean =
        BaseApplication.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) == true
}
