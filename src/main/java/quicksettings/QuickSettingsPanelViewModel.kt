/*
 * A ViewModel that keeps no state; its one method wires the quick-settings pager to its page
 * indicator.
 */
package quicksettings

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import app.ui.quicksettings.QuickSettingsAdapter
import viewbinding.QuickSettingsPanelBinding

class QuickSettingsPanelViewModel : ViewModel() {

    /**
     * Gives the pager an empty page adapter and binds the indicator to the pager. The panel fills
     * the pages once it has a size (QuickSettingsPanel.rebuildPages).
     */
    fun setQuickSettingsPanelLayoutBinding(
        binding: QuickSettingsPanelBinding, fragmentManager: FragmentManager, lifecycle: Lifecycle
    ) {
        // Each call installs a new empty adapter, which replaces any pages the pager already
        // showed.
        binding.pager.adapter = QuickSettingsAdapter(ArrayList())
        binding.indicator.bindPager(binding.pager)
    }
}
