/*
 * Robolectric test that the quick-settings panel, bound through QuickSettingsPanelViewModel,
 * splits its tiles into pager pages by the grid that fits the panel's size. It also checks that
 * the page indicator stays in step with the pager and that L1 and R1 turn pages. SharedPrefs,
 * ThisApplication.context and the controller mode are set before the panel is inflated. A later
 * change of mode only shows after rebuildPages().
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings

import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.ui.quicksettings.QuickSettingsAdapter
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.FocusLockQsItem
import com.ro.dualscreen.assistant.application.BaseApplication
import config.AppConfig
import config.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import quicksettings.QuickSettingsPanelViewModel
import viewbinding.QuickSettingsPanelBinding
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class QuickSettingsPanelTest {

    /**
     * Runs the main looper through 300 ms of simulated time, so posted layout and paging work,
     * including work delayed by up to 300 ms, has taken place.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun tilesFillPagesThatL1AndR1Turn() {
        SharedPrefs.init(RuntimeEnvironment.getApplication())
        ThisApplication.context = RuntimeEnvironment.getApplication()
        AppConfig.CONTROLLER_MODE.set(0)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = LayoutInflater.from(activity).inflate(R.layout.layout_quick_settings_panel, null) as QuickSettingsPanel
        val binding = QuickSettingsPanelBinding.bind(panel)
        QuickSettingsPanelViewModel().setQuickSettingsPanelLayoutBinding(
            binding, activity.supportFragmentManager, activity.lifecycle
        )
        // a grid of 2 rows and 4 columns at this size
        activity.setContentView(panel, FrameLayout.LayoutParams(300, 200))
        idle()
        val adapter = binding.pager.adapter as QuickSettingsAdapter
        // Nine tiles on a grid of eight give pages of 8 and 1. The indicator holds one child per
        // page, and only the current page's child is selected.
        assertEquals(listOf(8, 1), adapter.getPages().map { it.size })
        assertTrue(adapter.getPages()[0][0] is FocusLockQsItem)
        assertEquals(listOf(true, false), (0 until binding.indicator.childCount).map { binding.indicator.getChildAt(it).isSelected })

        // dispatchKeyEvent returns true when the key turns a page.
        assertTrue(panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1)))
        idle()
        assertEquals(1, binding.pager.currentItem)
        assertTrue(binding.indicator.getChildAt(1).isSelected)
        // R1 on the last page is not consumed.
        assertFalse(panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1)))
        assertTrue(panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1)))
        idle()
        assertEquals(0, binding.pager.currentItem)

        // Focus lock is offered in controller mode 0 only: rebuilt, the tiles fit one page
        AppConfig.CONTROLLER_MODE.set(1)
        panel.rebuildPages()
        idle()
        // The adapter captured before the rebuild now holds one page of 8. rebuildPages()
        // therefore refills that adapter rather than giving the pager a new one.
        assertEquals(listOf(8), adapter.getPages().map { it.size })
        assertEquals(1, binding.indicator.childCount)
    }
}
