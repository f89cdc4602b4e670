/*
 * A LinearLayout that shrinks while pressed by touch or by the gamepad A button and returns to
 * size on release. The animation is handled by PressScaleAnimator. hasClickEffect gates both input
 * paths and starts false, so the effect stays off until it is enabled. Every event is still passed
 * to the superclass, so the effect never consumes input. Losing focus during a press also releases
 * it.
 */
package pressfeedback

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * 可点击的事件按下效果
 */
open class PressFeedbackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val pressEffect = PressScaleAnimator(this)
    open var hasClickEffect = false
    init {
        initFocusable()
    }
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only the gamepad A button triggers the press effect
        if (hasClickEffect && event != null && event.keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Holding A delivers repeated ACTION_DOWN events; press() returns early when
                // already pressed, so the animation is not restarted.
                pressEffect.press()
            } else if (event.action == KeyEvent.ACTION_UP) {
                pressEffect.release()
            }
        }
        // The superclass result is returned so that normal key handling, such as clicks, still
        // happens.
        return super.dispatchKeyEvent(event)
    }
    /**
     * The defaults make the layout focusable in both touch and non-touch mode and keep children
     * from taking focus, so key events reach this layout.
     */
    fun initFocusable(
        focusable: Boolean = true, focusableInTouchMode: Boolean = true
    ) {
        isFocusable = focusable
        isFocusableInTouchMode = focusableInTouchMode
        // 优先聚焦于自己
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Focus was lost while the view was still pressed
        if (!gainFocus && pressEffect.isPressed) {
            // Without this the view would stay scaled down, because the matching ACTION_UP goes to
            // the newly focused view.
            pressEffect.release()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (hasClickEffect) {
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                pressEffect.press()
            } else if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                // CANCEL also releases, so an interrupted gesture does not leave the view shrunk.
                pressEffect.release()
            }
        }
        return super.onTouchEvent(event)
    }
}
