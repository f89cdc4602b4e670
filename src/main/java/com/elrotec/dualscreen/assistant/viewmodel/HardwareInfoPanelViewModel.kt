/*
 * Ties the hardware panel's six monitors to a lifecycle: registered as an observer, the view model
 * resumes them all when the owner resumes and pauses them all when it pauses. It reaches the
 * monitors through the binding passed to setHardwareInfoPanelLayoutBinding, which therefore has to
 * come before the owner's first resume. The views that own these monitors also start and stop them
 * on attach and detach, so both paths act on the same monitor objects.
 */
package com.elrotec.dualscreen.assistant.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import viewbinding.HardwareComponentsBinding

class HardwareInfoPanelViewModel : ViewModel(), DefaultLifecycleObserver {
    /**
     * Must be set before the first onResume or onPause, because both read it and a lateinit read
     * throws until then.
     */
    private lateinit var hardwareInfoPanelLayoutBinding: HardwareComponentsBinding

    /**
     * Restarts the same six monitors that onPause stops. A monitor added here needs a matching
     * pause call.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        hardwareInfoPanelLayoutBinding.cpuTempInfo.getCpuTemperatureMonitor().onResume()
        hardwareInfoPanelLayoutBinding.fanInfo.getFanMonitor().onResume()
        hardwareInfoPanelLayoutBinding.hardwareRings.cpuRing.getCpuFreqMonitor().onResume()
        hardwareInfoPanelLayoutBinding.hardwareRings.gpuRing.getGpuFreqMonitor().onResume()
        hardwareInfoPanelLayoutBinding.hardwareRings.pwrRing.getPwrMonitor().onResume()
        hardwareInfoPanelLayoutBinding.hardwareRings.ramRing.getMemoryMonitor().onResume()
    }

    /**
     * Stops every monitor started in onResume, in the same order, so none keeps running while the
     * owner is paused.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        hardwareInfoPanelLayoutBinding.cpuTempInfo.getCpuTemperatureMonitor().onPause()
        hardwareInfoPanelLayoutBinding.fanInfo.getFanMonitor().onPause()
        hardwareInfoPanelLayoutBinding.hardwareRings.cpuRing.getCpuFreqMonitor().onPause()
        hardwareInfoPanelLayoutBinding.hardwareRings.gpuRing.getGpuFreqMonitor().onPause()
        hardwareInfoPanelLayoutBinding.hardwareRings.pwrRing.getPwrMonitor().onPause()
        hardwareInfoPanelLayoutBinding.hardwareRings.ramRing.getMemoryMonitor().onPause()
    }

    /**
     * A new binding redirects later calls; monitors of the old binding are no longer paused here.
     */
    fun setHardwareInfoPanelLayoutBinding(hardwareInfoPanelLayoutBinding: HardwareComponentsBinding) {
        this.hardwareInfoPanelLayoutBinding = hardwareInfoPanelLayoutBinding
    }
}
