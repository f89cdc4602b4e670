/*
 * Robolectric tests of the dialog containers that DialogHelper.createDialog builds in a plain
 * Activity. They cover closing by the B key or by a touch, reporting a dismissal to a listener
 * given again through DialogInflater.showContainer, and single choice in a DialogOptionViewGroup.
 * Each test drives the main looper itself with idle, so posted and delayed steps finish before the
 * asserts.
 */
package com.elrotec.dualscreen.assistant.dialog

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.dialog.DialogHelper
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionView
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionViewGroup
import com.ro.dualscreen.assistant.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DialogsTest {

    @Before
    fun setUp() {
        // Set before every test so that code reading ThisApplication.context gets the test
        // application.
        ThisApplication.context = RuntimeEnvironment.getApplication()
    }

    /**
     * Advances the paused main looper's clock by 300 ms and runs everything due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * A touch at (1, 1), near the container's top-left corner, with both the down time and the
     * event time set to now and no meta state.
     */
    private fun touch(container: View, action: Int) = container.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0)
    )

    @Test
    fun dialogClosesOnBAndOnATouchOutside() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tile = View(activity).also { activity.setContentView(it) }
        // The two ways of closing: a B key release, and a press and release at the touch point.
        val closes = listOf<(DialogContainer) -> Unit>(
            { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)) },
            { touch(it, MotionEvent.ACTION_DOWN); touch(it, MotionEvent.ACTION_UP) },
        )
        // A fresh container and counter for each case keep one case from passing on the other's
        // dismissal.
        for (close in closes) {
            var dismissed = 0
            val container = DialogHelper.createDialog(activity, tile.display, true, tile, null, "Title", "Hint", null,
                object : DialogContainer.DismissListener {
                    override fun onDismiss(context: Context, container: DialogContainer) { dismissed++ }
                })!!
            idle()
            // opened from the tile: the tile has faded out and the panel is shown
            assertEquals(0f, tile.alpha)
            assertEquals(View.VISIBLE, container.containerView.visibility)
            close(container)
            idle()
            // Exactly one call, so a close must neither skip the listener nor report twice.
            assertEquals(1, dismissed)
            assertFalse(container.isAttachedToWindow)
            // Closing also brings the tile back to full opacity.
            assertEquals(1f, tile.alpha)
        }
    }

    @Test
    fun aContainerShownAgainReportsItsDismissToTheNewListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Built with null for the display, the view and the listener, so only the listener given
        // to showContainer can see the dismissal.
        val container = DialogHelper.createDialog(activity, null, false, null, null, "Title", "Hint", null, null)!!
        idle()
        var dismissed = 0
        DialogInflater.showContainer(activity, container, object : DialogContainer.DismissListener {
            override fun onDismiss(context: Context, container: DialogContainer) { dismissed++ }
        })
        idle()
        container.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B))
        idle()
        // The B key release reaches the listener passed on the second show.
        assertEquals(1, dismissed)
    }

    @Test
    fun optionGroupMarksOneChoiceAndReportsItOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(R.layout.layout_dialog_option_view_3)
        val chosen = mutableListOf<Int>()
        activity.findViewById<DialogOptionViewGroup>(R.id.root_options).setDialogOptionViewGroupListener(
            object : DialogOptionViewGroup.DialogOptionViewGroupListener {
                override fun onOptionSelected(option: DialogOptionView) { chosen += option.id }
            })
        idle()
        val ids = listOf(R.id.option_off, R.id.option_content, R.id.option_share)
        activity.findViewById<View>(R.id.option_share).performClick()
        activity.findViewById<View>(R.id.option_off).performClick()
        // Each click is reported once, in the order of the clicks.
        assertEquals(listOf(R.id.option_share, R.id.option_off), chosen)
        // Only the last choice stays checked: off is checked, and share, chosen first, is cleared.
        assertEquals(listOf(true, false, false), ids.map { activity.findViewById<DialogOptionView>(it).isChecked })
    }
}
