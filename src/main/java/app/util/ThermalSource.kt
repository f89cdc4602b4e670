/*
 * Answers two file checks that decide where temperature readings come from.
 */
package app.util

import java.io.File

/**
 * Tells where the CPU temperature can be read: the kernel's thermal zones, or the battery.
 */
object ThermalSource {

    private val thermalDir = File("/sys/class/thermal")

    /**
     * False both when the path is missing and when it is a plain file.
     */
    fun supportsThermalZones(): Boolean = thermalDir.isDirectory

    /**
     * The zones are there but the first CPU zone the monitor reads cannot be read by the app.
     */
    fun usesBatteryTemperature(): Boolean = !File(thermalDir, "thermal_zone48/temp").canRead()
}
