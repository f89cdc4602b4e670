/*
 * Stand-in for the device's battery and fan service, a vendor system service that the app finds in
 * the system's service manager under NAME (app.service.ServiceConnector). It answers from its own
 * state: the fan's speed range and its current speed. Under Robolectric it is published with
 * ShadowServiceManager.addBinderService(NAME, IBatteryService::class.java, service).
 */
package battery

import app.aidl.IBatteryService

class BatteryServiceStandIn(private val min: Int, private val max: Int, var speed: Int) : IBatteryService.Stub() {
    override fun getLevel() = speed.toFloat() / max
    override fun getPercentage() = (speed - min) * 100 / (max - min)
    override fun minSpeed() = min
    override fun maxSpeed() = max

    companion object {
        const val NAME = "ro_battery"
    }
}
