/*
 * Hosts a dialog panel centered in a full-size container that is added straight to a window, and
 * handles how it opens and closes. DialogInflater.showContainer adds the container to the window.
 * When fromView is set, the first layout pass starts the opening animation, and dismiss or
 * removeSelf play the closing one before DialogInflater.removeView takes the container out of the
 * window. The shown flag, the animator and fromView are shared between layout and both close
 * paths. Closing starts from dismiss, from releasing the B gamepad button, or from a tap outside
 * the panel.
 */
package com.elrotec.dualscreen.assistant.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.DrawableUtils

@SuppressLint("ViewConstructor")
@Suppress("MemberVisibilityCanBePrivate")
class DialogContainer(context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle) {

    /**
     * Run from dismiss after any closing animation ends and before the container leaves the
     * window; removeSelf never calls it.
     */
    interface DismissListener {
        fun onDismiss(context: Context, container: DialogContainer)
    }

    var dismissListener: DismissListener? = null

    /**
     * View the open and close animations are tied to; when null, the container opens and closes
     * without animation and shown stays false.
     */
    var fromView: View? = null

    /**
     * Passed unchanged to every doAnimator call.
     */
    var animatorType: Int = 0

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * Kotlin runs property initializers and init blocks in source order, so this exists before
     * addContainer runs in the init block below.
     */
    val containerView = DialogPanel(context) // Actual dialog

    /**
     * Set true only when the opening animation ends and false when a closing one ends; onLayout
     * reads it so the opening animation starts only once.
     */
    private var shown = false

    private var animator = DialogAnimator()

    private fun addContainer() {
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        addView(containerView, lp)
    }

    /**
     * Returning early when detached stops a call made after removal from reaching the listener or
     * the window manager again.
     */
    fun dismiss() {
        if (isAttachedToWindow.not()) {
            // If container is already detached from window, do nothing
            return
        }
        if (fromView != null) {
            animator.doAnimator(this, fromView!!, false, onEnd = {
                shown = false
                dismissListener?.onDismiss(context, this)
                DialogInflater.removeView(context, this)
            }, type = animatorType)
        } else {
            dismissListener?.onDismiss(context, this)
            DialogInflater.removeView(context, this)
        }
    }

    /**
     * Same close path as dismiss but dismissListener is never called; DialogInflater.removeAll
     * uses this one.
     */
    fun removeSelf() {
        if (isAttachedToWindow.not()) {
            // If container is already detached from window, do nothing
            return
        }
        if (fromView != null) {
            animator.doAnimator(this, fromView!!, false, onEnd = {
                shown = false
                DialogInflater.removeView(context, this)
            }, type = animatorType)
        } else {
            DialogInflater.removeView(context, this)
        }
    }

    /**
     * The B button release dismisses, and the event still goes on to the normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val action = event?.action
        if (action == KeyEvent.ACTION_UP) {
            if (event?.keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                dismiss()
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Because the listener is cleared here, a re-add through showContainer has to set it again
     * afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissListener = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            bgDrawable.draw(canvas)
        }
    }

    /**
     * Uses the same color and corner radius as the panel's own background; its bounds start empty.
     */
    val bgDrawable = DrawableUtils.createRoundedBackground(
        context.getColor(R.color.colorDialogBackground),
        DialogPanel.sizes.cornerRadiusPx
    ).apply {
        setBounds(0, 0, 0, 0)
    }

    /**
     * ViewGroups skip onDraw by default, so drawing is enabled here for bgDrawable.
     */
    init {
        // Set up
        setWillNotDraw(false)
        setBackgroundColor(Color.parseColor("#BB000000"))
        addContainer()
        DrawableUtils.updateDecorView(this)
    }

    /**
     * While fromView is set and the opening animation has not finished, a layout pass either
     * cancels a running animation and lays out again, or lays out first so the children have their
     * final positions and then starts the animation.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (fromView == null || shown) {
            // Just layout normally
            super.onLayout(changed, left, top, right, bottom)
        } else {
            if (animator.animator.isRunning) {
                animator.animator.cancel()
                // In case layout changed
                super.onLayout(changed, left, top, right, bottom)
            } else {
                // View layouted And not animating, layout first
                super.onLayout(changed, left, top, right, bottom)
                // Then animate
                animator.doAnimator(this, fromView!!, true, onEnd = {
                    shown = true
                }, type = animatorType)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure children first
        measureChildren(widthMeasureSpec,heightMeasureSpec)
        super.onMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    /**
     * Last DOWN or MOVE position in this view's coordinates, used by the outside-tap check on UP.
     */
    private val lastTouchPoint: Point = Point()

    private var touchDismissEnabled = true

    // Dismiss when a touch both started and ended outside of the container
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (touchDismissEnabled) {
            // Built from the panel's x and y, which include any translation, so the box follows
            // the panel while it moves.
            val touchBounds = containerView.let {
                Rect(
                    it.x.toInt(), it.y.toInt(),
                    (it.x + it.width).toInt(), (it.y + it.height).toInt()
                )
            }
            if (event?.run { action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE } == true) {
                lastTouchPoint.x = event.x.toInt()
                lastTouchPoint.y = event.y.toInt()
            }
            // For a panel at (100,100)-(400,300), DOWN and UP at (50,50) dismiss it, but a last
            // MOVE at (200,200) followed by UP at (50,50) does not; returning true consumes the
            // UP.
            if (event?.run { action == MotionEvent.ACTION_UP &&
                !touchBounds.contains(x.toInt(), y.toInt()) // Touched outside of container
                && !touchBounds.contains(lastTouchPoint.x, lastTouchPoint.y)    // Additional check for non-first touch outside
            } == true) {
                dismiss()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

}
