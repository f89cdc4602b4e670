/*
 * Inflates the system-settings layout and hands each of its three sub-panel bindings to a matching
 * view model, which then drives that part of the screen. The view models are fetched lazily
 * through ViewModelProvider(this), so they are scoped to this fragment and are created on first
 * use inside onCreateView.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.elrotec.dualscreen.assistant.viewmodel.FrameRatePanelViewModel
import com.elrotec.dualscreen.assistant.viewmodel.HardwareInfoPanelViewModel
import quicksettings.QuickSettingsPanelViewModel
import viewbinding.SystemSetViewBinding

class SystemSetViewFragment() : Fragment() {

    private lateinit var binding: SystemSetViewBinding

    private val quickSettingsPanelViewModel by lazy {
        ViewModelProvider(this).get(QuickSettingsPanelViewModel::class.java)
    }
    private val frameRatePanelViewModel by lazy {
        ViewModelProvider(this).get(FrameRatePanelViewModel::class.java)
    }
    private val hardwareInfoPanelViewModel by lazy {
        ViewModelProvider(this).get(HardwareInfoPanelViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The one-argument inflate has no parent, so the root is not attached here; the fragment
        // attaches the returned root itself.
        this.binding = SystemSetViewBinding.inflate(layoutInflater)
        // Only the quick-settings model receives the fragment manager and lifecycle; the other two
        // get their binding alone and follow the lifecycle through the observers added below.
        quickSettingsPanelViewModel.setQuickSettingsPanelLayoutBinding(
            binding.quickSettings, parentFragmentManager, lifecycle
        )
        frameRatePanelViewModel.setFrameRatePanelLayoutBinding(
            binding.frameRate
        )
        hardwareInfoPanelViewModel.setHardwareInfoPanelLayoutBinding(
            binding.hardwareComponents
        )

        // A LifecycleRegistry ignores a repeated add of the same observer, so a second
        // onCreateView does not register these models twice.
        lifecycle.addObserver(frameRatePanelViewModel)
        lifecycle.addObserver(hardwareInfoPanelViewModel)

        return binding.root
    }
}
