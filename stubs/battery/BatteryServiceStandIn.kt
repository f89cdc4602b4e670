/*
 * Stand-in for the device's battery and fan service, a vendor system service that the app finds in
 * the system's service manager under "ro_battery" (app.service.ServiceConnector). For runs under
 * Robolectric: it answers from its own state, the fan's speed range and its current speed.
 */
package stubs.battery

import app.aidl.IBatteryService
import org.robolectric.shadows.ShadowServiceManager

class BatteryServiceStandIn(private val min: Int, private val max: Int, var speed: Int) : IBatteryService.Stub() {
    override fun getLevel() = speed.toFloat() / max
    override fun getPercentage() = (speed - min) * 100 / (max - min)
    override fun minSpeed() = min
    override fun maxSpeed() = max

    /** Publishes this service under the name the app looks it up by. */
    fun publish() = ShadowServiceManager.addBinderService("ro_battery", IBatteryService::class.java, this)
}
