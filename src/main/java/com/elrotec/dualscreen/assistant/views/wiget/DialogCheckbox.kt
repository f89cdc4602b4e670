/*
 * Draws a round checkbox in three layers: a floor circle, an inner circle that shrinks away when
 * checked, and a two-segment tick that grows frame by frame. The `init` block reads colours,
 * duration and stroke width from styled attributes and builds the paints. `onLayout` then derives
 * the stroke, centre, tick points and segment lengths, so drawing depends on layout having run
 * first. `setChecked` snaps straight to the final look and notifies the listener. Clicks and
 * `setCheckedAnimated` also run ValueAnimators on `circleScale`, `bounceScale` and floor colour,
 * then reveal the tick after `mAnimDuration`. The checked flag survives save and restore inside a
 * Bundle.
 */
package com.elrotec.dualscreen.assistant.views.wiget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Checkable
import androidx.annotation.ColorInt
import app.service.StyleableIds
import com.elrotec.dualscreen.assistant.R
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class DialogCheckbox @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), Checkable {
    /**
     * Interface definition for a callback to be invoked when the checked state
     * of this [DialogCheckbox] is changed.
     */
    interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a [DialogCheckbox] has changed.
         *
         * @param checkbox The [DialogCheckbox] whose state has changed.
         * @param isChecked The new checked state of checkbox.
         */
        fun onCheckedChanged(checkbox: DialogCheckbox, isChecked: Boolean)
    }


    // Attributes
    var mCheckedColor = 0
    var mUnCheckedColor = 0
    /**
     * Duration in milliseconds, 200 when the attribute is absent. The circle shrink uses two
     * thirds of it, and the tick appears only after the full duration.
     */
    var mAnimDuration = 0
    /**
     * Live floor colour, rewritten by the animators and `resetState`. `uncheckedFloorColor` keeps
     * the attribute value so unchecking can return to it.
     */
    var mFloorColor = 0
    /**
     * Zero means `onLayout` derives the width from the view size. Once derived, the value persists
     * and later layouts only re-clamp it.
     */
    var mStrokeWidth = 0
    private var checked = false
    /** Paints  */
    private lateinit var strokePaint: Paint
    private var uncheckedFloorColor = 0
    private lateinit var floorPaint: Paint

    private lateinit var fillPaint: Paint
    /** Drawing elements  */
    private lateinit var path: Path
    private lateinit var center: Point
    private lateinit var tickPoints: Array<Point>
    private var firstSegmentLength = 0f
    private var secondSegmentLength = 0f
    /**
     * Length of tick already drawn, measured along both segments, from 0 up to `firstSegmentLength
     * + secondSegmentLength`.
     */
    private var progress = 0f
    private var width = 0
    /**
     * Held false during a check animation until `scheduleTick` fires, so the tick waits for the
     * circle to finish shrinking.
     */
    private var tickVisible = false
    /** Animation vars  */
    private var circleScale = 1f
    /**
     * Multiplies the floor radius. The bounce animators dip it to 0.8 and back to 1.
     */
    private var bounceScale = 1f
    private var checkedChangeListener: OnCheckedChangeListener? = null
    private val tag = DialogCheckbox::class.simpleName

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dp at density 2.75
     * gives 41.25 + 0.5 = 41.75, which becomes 41.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    private fun drawFloor(canvas: Canvas) {
        floorPaint.color = mFloorColor
        // The radius is half the measured width, scaled by the bounce.
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), (center.x.toFloat() * bounceScale), floorPaint)
    }

    private fun drawUncheckedCircle(canvas: Canvas) {
        fillPaint.color = mUnCheckedColor
        // The radius is shortened by the stroke width, so a ring of floor colour stays visible
        // around the inner circle. For example, width 40 and stroke 4 give a radius of 20 − 4 =
        // 16.
        canvas.drawCircle(
            center.x.toFloat(),
            center.y.toFloat(),
            (center.x - mStrokeWidth).toFloat() * circleScale,
            fillPaint
        )
    }

    private fun drawTick(canvas: Canvas) {
        // Both flags are needed, so an unchecked box never shows a tick even though `resetState`
        // sets `tickVisible` to true.
        if (tickVisible && isChecked) {
            drawTickAnimation(canvas)
        }
    }

    private fun scheduleTick() {
        postDelayed({
            tickVisible = true
            postInvalidate()
        }, mAnimDuration.toLong())
    }

    private fun drawTickAnimation(canvas: Canvas) {
        path.reset()
        if (progress < firstSegmentLength) {
            // The step is width/20 but never less than 3 px. For example, width 40 gives 2, which
            // is raised to 3.
            progress += (if (width / 20f < 3f) 3f else width / 20f)
            // Linear interpolation from the first tick point toward the second, by the fraction
            // `progress / firstSegmentLength`.
            val x = tickPoints[0].x + (tickPoints[1].x - tickPoints[0].x) * progress / firstSegmentLength
            val y = tickPoints[0].y + (tickPoints[1].y - tickPoints[0].y) * progress / firstSegmentLength
            path.moveTo(tickPoints[0].x.toFloat(), tickPoints[0].y.toFloat())
            path.lineTo(x, y)
            canvas.drawPath(path, strokePaint)

            if (progress > firstSegmentLength) {
                progress = firstSegmentLength
            }
        } else {
            // Once the first segment is complete, it is redrawn whole on every frame, and the
            // second segment is drawn from the corner up to the current progress.
            path.moveTo(tickPoints[0].x.toFloat(), tickPoints[0].y.toFloat())
            path.lineTo(tickPoints[1].x.toFloat(), tickPoints[1].y.toFloat())
            canvas.drawPath(path, strokePaint)
            if (progress < firstSegmentLength + secondSegmentLength) {
                val x =
                    tickPoints[1].x + (tickPoints[2].x - tickPoints[1].x) * (progress - firstSegmentLength) / secondSegmentLength
                val y =
                    tickPoints[1].y - (tickPoints[1].y - tickPoints[2].y) * (progress - firstSegmentLength) / secondSegmentLength

                path.reset()
                path.moveTo(tickPoints[1].x.toFloat(), tickPoints[1].y.toFloat())
                path.lineTo(x, y)
                canvas.drawPath(path, strokePaint)

                // This step uses integer division, so for width 70 the step is 3 here but 3.5 on
                // the first segment.
                progress += (if (width / 20 < 3) 3f else (width / 20).toFloat())
            } else {
                path.reset()
                path.moveTo(tickPoints[1].x.toFloat(), tickPoints[1].y.toFloat())
                path.lineTo(tickPoints[2].x.toFloat(), tickPoints[2].y.toFloat())
                canvas.drawPath(path, strokePaint)
            }
        }
        // Until the whole tick is drawn, another invalidate is posted every 10 ms, which makes
        // each `onDraw` advance `progress` by one step.
        if (progress < firstSegmentLength + secondSegmentLength) {
            postDelayed({ postInvalidate() }, 10L)
        }
    }

    /**
     * Interpolates each ARGB channel linearly: ratio 0 gives `color1` and ratio 1 gives `color2`.
     * For example, black and white at 0.5 give 255 × 0.5 = 127.5, truncated to 127 per colour
     * channel.
     */
    private fun blendColors(@ColorInt color1: Int, @ColorInt color2: Int, ratio: Float): Int {
        val alpha1 = Color.alpha(color1)
        val red1 = Color.red(color1)
        val green1 = Color.green(color1)
        val blue1 = Color.blue(color1)
        val alpha2 = Color.alpha(color2)
        val red2 = Color.red(color2)
        val green2 = Color.green(color2)
        val blue2 = Color.blue(color2)
        val alpha = (alpha1 * (1 - ratio) + alpha2 * ratio).toInt()
        val red = (red1 * (1 - ratio) + red2 * ratio).toInt()
        val green = (green1 * (1 - ratio) + green2 * ratio).toInt()
        val blue = (blue1 * (1 - ratio) + blue2 * ratio).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    private fun measureDimension(measureSpec: Int): Int {
        val preferred = dpToPx(context, 15f)
        var result = View.MeasureSpec.getSize(measureSpec)
        val specMode = View.MeasureSpec.getMode(measureSpec)
        when (specMode) {
            // Without an exact size, the 15 dp preferred size is combined with the offered size
            // through coerceAtMost.
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.AT_MOST -> {
                result = preferred.coerceAtMost(result)
            }
            // An exact size is used unchanged.
            View.MeasureSpec.EXACTLY -> return result
            else -> {
                result = 0
            }

        }
        return result
    }

    /**
     * Jumps straight to the end state of a transition. Checked means the circle is hidden, the
     * floor takes the checked colour and the tick is fully drawn. Unchecked means the full circle
     * and the original floor colour.
     */
    private fun resetState() {
        tickVisible = true
        bounceScale = 1f
        circleScale = if (isChecked) 0f else 1f
        mFloorColor = if (isChecked) mCheckedColor else uncheckedFloorColor
        progress = if (isChecked()) firstSegmentLength + secondSegmentLength else 0f
    }

    private fun animateCheck() {
        val checkAnimator = ValueAnimator.ofFloat(1f, 0f)
        // The duration uses integer division first. For example, 200 / 3 = 66, and 66 × 2 = 132
        // ms.
        checkAnimator.duration = (mAnimDuration / 3 * 2).toLong()
        checkAnimator.interpolator = LinearInterpolator()
        checkAnimator.addUpdateListener { valueAnimator ->
            circleScale = valueAnimator.animatedValue as Float
            // As the circle shrinks, the floor fades from the unchecked colour to the checked
            // colour.
            mFloorColor = blendColors(
                mUnCheckedColor, mCheckedColor,
                1 - circleScale
            )
            postInvalidate()
        }
        checkAnimator.start()

        // A linear 1 → 0.8 → 1 animation, so the floor is smallest halfway through the duration.
        val bounceAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f)
        bounceAnimator.duration = mAnimDuration.toLong()
        bounceAnimator.interpolator = LinearInterpolator()
        bounceAnimator.addUpdateListener { valueAnimator ->
            bounceScale = valueAnimator.animatedValue as Float
            postInvalidate()
        }
        bounceAnimator.start()

        // The tick is revealed only after the full duration, when the bounce has ended.
        scheduleTick()
    }

    private fun animateUncheck() {
        val checkAnimator = ValueAnimator.ofFloat(0f, 1f)
        // Unchecking grows the circle back over the full duration and schedules no tick.
        checkAnimator.duration = mAnimDuration.toLong()
        checkAnimator.interpolator = LinearInterpolator()
        checkAnimator.addUpdateListener { valueAnimator ->
            circleScale = valueAnimator.animatedValue as Float
            // The floor fades back from the checked colour to the floor colour saved in `init`.
            mFloorColor = blendColors(
                mCheckedColor, uncheckedFloorColor,
                circleScale
            )
            postInvalidate()
        }
        checkAnimator.start()

        val bounceAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f)
        bounceAnimator.duration = mAnimDuration.toLong()
        bounceAnimator.interpolator = LinearInterpolator()
        bounceAnimator.addUpdateListener { valueAnimator ->
            bounceScale = valueAnimator.animatedValue as Float
            postInvalidate()
        }
        bounceAnimator.start()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onDraw(canvas: Canvas) {
        // The order sets the layering: the floor goes underneath, the inner circle over it, and
        // the tick on top.
        drawFloor(canvas)
        drawUncheckedCircle(canvas)
        drawTick(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        width = measuredWidth
        // The stroke defaults to a tenth of the width, is capped at a fifth and has a 3 px
        // minimum. For example, width 40 gives 4, which is below the cap of 8 and above 3, so it
        // stays 4.
        mStrokeWidth = if (mStrokeWidth == 0) measuredWidth / 10 else mStrokeWidth
        mStrokeWidth = if (mStrokeWidth > measuredWidth / 5) measuredWidth / 5 else mStrokeWidth
        mStrokeWidth = if (mStrokeWidth < 3) 3 else mStrokeWidth

        center.x = width / 2
        center.y = measuredHeight / 2

        // The tick points are fixed fractions of the width. Adding `center.y - center.x` to each y
        // places a width-sized square centred vertically in the view.
        tickPoints[0].x = (measuredWidth * 0.25).roundToInt()
        tickPoints[0].y = ((center.y - center.x) + measuredWidth * 0.5).roundToInt()
        tickPoints[1].x = (measuredWidth * 0.47).roundToInt()
        tickPoints[1].y = ((center.y - center.x) + measuredWidth * 0.7).roundToInt()
        tickPoints[2].x = (measuredWidth * 0.7).roundToInt()
        tickPoints[2].y = ((center.y - center.x) + measuredWidth * 0.3).roundToInt()

        // For a 40×40 view the points are (10,20), (19,28) and (28,12). The first segment is
        // √(81+64) ≈ 12.04 and the second is √(81+256) ≈ 18.36.
        firstSegmentLength = sqrt(
            (tickPoints[1].x - tickPoints[0].x).toDouble().pow(2.0) +
                    (tickPoints[1].y - tickPoints[0].y).toDouble().pow(2.0)
        ).toFloat()
        secondSegmentLength = sqrt(
            (tickPoints[2].x - tickPoints[1].x).toDouble().pow(2.0) +
                    (tickPoints[2].y - tickPoints[1].y).toDouble().pow(2.0)
        ).toFloat()

        strokePaint.strokeWidth = mStrokeWidth.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width and height are measured independently, so the view need not be square.
        setMeasuredDimension(
            measureDimension(widthMeasureSpec),
            measureDimension(heightMeasureSpec)
        )
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // The keys must match those written in `onSaveInstanceState`. Assigning `isChecked`
            // goes through `setChecked`, so the restored state is snapped and the listener is
            // notified if the state changed.
            isChecked = state.getBoolean("Checked")
            super.onRestoreInstanceState(state.getParcelable("InstanceState"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The superclass state is nested in the Bundle so the base View can restore its own
        // fields.
        bundle.putParcelable("InstanceState", super.onSaveInstanceState())
        bundle.putBoolean("Checked", isChecked)
        return bundle
    }

    /* Checkable delegates */
    override fun setChecked(value: Boolean) {
        // Assigning the current value again does nothing, so the listener fires only on a real
        // change.
        if (checked != value) {
            checked = value
            resetState()
            postInvalidate()
            // The listener runs after the visuals are snapped, including when called from
            // `setCheckedAnimated`, which starts its animation only after this returns.
            checkedChangeListener?.onCheckedChanged(this, checked)
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     *
     * @param listener the callback to call on checked state change
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }

    fun setCheckedAnimated(value: Boolean, animate: Boolean) {
        if (animate) {
            if (isChecked != value) {

                // `setChecked` snaps the drawing to its end state first. The next two lines undo
                // the fully drawn tick so the animation can draw it again.
                isChecked = value
                tickVisible = false
                progress = 0f

                if (value) animateCheck() else animateUncheck()
            }
        } else
            isChecked = value
    }

    override fun toggle() {
        // Goes through `setChecked`. The click handler in `init` then restarts the animation in
        // the same way as `setCheckedAnimated`.
        isChecked = !isChecked
    }

    fun setColors(@ColorInt uncheckedColor: Int, @ColorInt checkedColor: Int) {
        this.mUnCheckedColor = uncheckedColor
        this.mCheckedColor = checkedColor
        fillPaint.color = this.mCheckedColor
        // The new colours reach the inner circle on the next draw. `mFloorColor` keeps its value
        // until the next state change or animation.
        requestLayout()
        postInvalidate()
    }

    companion object {
        /**
         * Floor colour used when the unchecked-stroke attribute is absent.
         */
        private val DEFAULT_FLOOR_COLOR = Color.parseColor("#DFDFDF")
    }

    /**
     * Runs after all property initializers. The `lateinit` paints, path and points are assigned
     * here, before any layout or draw can use them.
     */
    init {
        mCheckedColor = context.getColor(R.color.checkbox_checked)
        mUnCheckedColor = context.getColor(R.color.text_secondary)
        // Resource colours are read first and serve as defaults, so the attributes below override
        // them only when present.
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.DialogCheckbox)
        val strokeColor = ta.getColor(StyleableIds.DialogCheckbox_y_color_tick, Color.WHITE)
        mAnimDuration = ta.getInt(StyleableIds.DialogCheckbox_y_duration, 200)
        mFloorColor = ta.getColor(StyleableIds.DialogCheckbox_y_color_unchecked_stroke, DEFAULT_FLOOR_COLOR)
        mCheckedColor = ta.getColor(StyleableIds.DialogCheckbox_y_color_checked, mCheckedColor)
        mUnCheckedColor = ta.getColor(StyleableIds.DialogCheckbox_y_color_unchecked, mUnCheckedColor)
        // The default is 0 px, which tells `onLayout` to derive the stroke from the width.
        mStrokeWidth = ta.getDimensionPixelSize(StyleableIds.DialogCheckbox_y_stroke_width, dpToPx(context, 0f))
        ta.recycle()
        // Captured before any animation changes `mFloorColor`, so unchecking always fades back to
        // this attribute colour.
        uncheckedFloorColor = mFloorColor
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.color = strokeColor
        strokePaint.isAntiAlias = true

        floorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        floorPaint.style = Paint.Style.FILL
        floorPaint.color = mFloorColor
        floorPaint.isAntiAlias = true

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = mCheckedColor
        fillPaint.isAntiAlias = true

        path = Path()
        center = Point()
        tickPoints = arrayOf(Point(), Point(), Point())

        // A click toggles the state, hides the tick and resets its progress, then runs the
        // animation that matches the new state.
        setOnClickListener {
            toggle()
            tickVisible = false
            progress = 0f

            if (isChecked)
                animateCheck()
            else
                animateUncheck()
        }

        isFocusable = false
    }

    /**
     * Creates the view in code without attributes, so every value falls back to its default.
     */
    constructor(context: Context) : this(context, null)
}
