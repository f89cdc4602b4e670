/*
 * Draws a ring gauge: a dark full circle, a coloured arc whose sweep is the current value's share
 * of the min–max range, a dot at twelve o'clock, a title above, a unit line below and a number in
 * the centre. In reverse mode the arc instead starts at a baseline and runs clockwise above it and
 * anticlockwise below it. setProgressWithAnimation clamps the new value into targetRingProgress
 * and restarts a 0-to-1 ValueAnimator whose listener moves currentValue toward it and invalidates
 * each frame, and onDraw reads both fields.
 */
package app.ui.ringview

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.service.StyleableIds
import com.elrotec.dualscreen.assistant.R
import kotlin.math.abs

/**
 * 环形进度视图
 */
open class RingProgressView : View {

    /**
     * Property initializers run before this body, so the XML values read here overwrite the
     * defaults; the shorter constructors all delegate here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.HardwareInfoRingView)
        // 标题和单位文字
        titleText = typedArray.getString(R.styleable.HardwareInfoRingView_hirv_title_text) ?: ""
        unitText = typedArray.getString(R.styleable.HardwareInfoRingView_hirv_unit_text) ?: ""
        // 当前值
        currentValue = typedArray.getFloat(R.styleable.HardwareInfoRingView_hirv_progress, currentValue)
        // Aligning the target with the XML value makes the centre number match the ring before any
        // animation and gives the first animation a correct start.
        targetRingProgress = currentValue
        progressColor = typedArray.getColor(R.styleable.HardwareInfoRingView_hirv_ring_progress_bar_color, progressColor)
        typedArray.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * 用于画环线的画笔
     */
    private val ringPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.STROKE
    }

    /**
     * 画圆弧线用的区域
     */
    private val ringBounds = RectF()

    /**
     * 文本画笔
     */
    private val textPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    /**
     * 标题（显示的字符串）
     */
    private var titleText: String = ""

    /**
     * 底部显示的单位文本
     */
    private var unitText: String = ""

    fun setUnitText(unitText: String) {
        if (this.unitText != unitText) {
            this.unitText = unitText
            postInvalidate()
        }
    }

    /**
     * 环形进度条颜色
     */
    private var progressColor: Int = 0

    /**
     * 圆环反向（圆环从基准值开始，大于基准值时顺时针走，小于基准值时逆时针走）
     */
    private var reverseDirection: Boolean = false

    /**
     * 环形进度的最大值，用于计算环形占比
     */
    var maxValue: Float = 5F
        set(value) {
            // Redraws with the new range but leaves currentValue and targetRingProgress as they
            // are, so they are clamped only when drawn.
            field = value
            postInvalidate()
        }

    /**
     * 环形进度的最小值，用于计算环形占比
     */
    private var minValue: Float = 0F

    fun setMinValue(minValue: Float) {
        this.minValue = minValue
        postInvalidate()
    }

    /**
     * 基准值（反向模式下圆环从这个值开始绘制）
     * 当前值大于基准值时，圆环顺时针走
     * 当前值小于基准值时，圆环逆时针走
     */
    private var medianValue: Float = Float.MAX_VALUE

    /**
     * Float.MAX_VALUE is the unset marker; onDraw then uses the range midpoint, and also does so
     * for any median outside minValue..maxValue.
     */
    fun setMedianValue(medianValue: Float) {
        this.medianValue = medianValue
        postInvalidate()
    }

    /**
     * 当前值
     */
    private var currentValue = 0F

    /**
     * 环形线的宽度占视图大小的比例
     */
    private val strokeWidthRatio = 5F / 100F

    /**
     * 开头标题字体大小占视图大小的比例
     */
    private val titleTextSizeRatio = 13F / 100F

    /**
     * 中间值字体大小占视图大小的比例
     */
    private val valueTextSizeRatio = 25F / 100F

    /**
     * 底部单位字体大小占视图大小的比例
     */
    private val unitTextSizeRatio = 13F / 100F

    /**
     * 前景色强调色 (取一个亮一些的颜色)
     */
    private val accentColor = context.getColor(R.color.light)

    /**
     * 标题和单位文字的颜色 (取一个灰色)
     */
    private val textColor = context.getColor(R.color.middle_grey1)

    private var targetRingProgress: Float = currentValue
    private val animationScale = 1f

    private var animatorMinValue: Float = 0f

    /**
     * 当前数值显示的最大长度
     * 超出就截断（取头部字符）
     */
    private var maxTextLength = 5

    private var decimalPlaces: Int = 0

    private var animatorDuration: Long = 300L

    /**
     * Also updates the existing animator, whose duration was fixed from the default 300 ms when it
     * was built.
     */
    fun setAnimatorDuration(animatorDuration: Long) {
        this.animatorDuration = animatorDuration
        animator.duration = animatorDuration
    }

    /**
     * Runs 0 to 1 as an interpolation fraction rather than over progress values, so one animator
     * serves any start and target.
     */
    private val animator = ValueAnimator.ofFloat(animatorMinValue, animationScale).apply {
        duration = animatorDuration
        interpolator = DecelerateInterpolator()
        val evaluator = FloatEvaluator()
        var startValue = 0F
        addUpdateListener {
            val value = it.animatedValue as Float
            // Captures the start from currentValue on the first frame, so a restart after cancel
            // resumes from the value last drawn instead of jumping.
            if (value == animatorMinValue) startValue = currentValue
            val progress = value / animationScale
            // Linear blend using the decelerated fraction: start 2, target 4 and fraction 0.5 give
            // 3.
            currentValue = evaluator.evaluate(progress, startValue, targetRingProgress)
            postInvalidate()
            if (value == animationScale) startValue = currentValue
        }
    }

    /**
     * 是否显示动画中的当前值，默认显示[setProgressWithAnimation]设置的目标值
     */
    private var showCurrentValue = false

    /**
     * Subclasses can override this to switch onDraw into baseline mode.
     */
    open val whetherToReverse: Boolean
        get() = reverseDirection

    /**
     * 限制数字范围
     */
    private fun clampToRange(value: Float): Float {
        // With the defaults 0 and 5, an input of 7 becomes 5 and -1 becomes 0.
        return when {
            value < minValue -> minValue
            value > maxValue -> maxValue
            else -> value
        }
    }

    /**
     * 限制字符串长度
     * 字符如果超长就截断（取头部字符）
     * 截断后以点号结尾就去掉点号
     */
    private fun limitTheTextLength(text: String, maxLength: Int = maxTextLength): String {
        var output = text
        if (output.length > maxLength) {
            output = output.substring(0, maxLength)
        }
        // Only one trailing dot is dropped: with length 5, "123.456" becomes "123.4" and "1234.5"
        // becomes "1234".
        if (output.endsWith(".")) {
            output = output.substring(0, output.length - 1)
        }
        return output
    }

    /**
     * 根据当前进度大小调整换算的小数位数
     */
    private fun setNumberOfDecimalPlacesByProgress(value: Float) {
        val absValue = abs(value)
        // Fewer decimals as the magnitude grows keeps the text near maxTextLength: 3.2 gets 2
        // places, 45 gets 1 and 512 gets 0.
        when {
            absValue in 0F..9F -> decimalPlaces = 2
            absValue in 10F..99F -> decimalPlaces = 1
            absValue in 100F..999F -> decimalPlaces = 0
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // 取视图尺寸，然后设置环线的宽度
        val viewSize = measuredWidth.coerceAtMost(measuredHeight)
        val viewCenters = arrayOf(measuredWidth * 0.5F, measuredHeight * 0.5F)
        ringPaint.strokeWidth = viewSize * strokeWidthRatio
        ringPaint.strokeCap = Paint.Cap.ROUND
        // Insetting by half the stroke keeps the whole stroke inside the view.
        val contentInset = ringPaint.strokeWidth * 0.5F
        ringBounds.set(contentInset, contentInset, measuredWidth - contentInset, measuredHeight - contentInset)

        // 背景环 (灰色)
        ringPaint.color = Color.parseColor("#2b2b2b")
        // Every arc starts at -90 degrees, which is twelve o'clock.
        canvas?.drawArc(ringBounds, -90F, 360F, false, ringPaint)

        // 进度环
        ringPaint.color = progressColor
        var fillDegrees = 0F
        val limitedCurrentProgress = clampToRange(currentValue)
        if (whetherToReverse) {
            // Example with range 0 to 10 and no median: baseline is 5, value 7.5 sweeps (2.5 / 5)
            // × 360 = 180 degrees clockwise and value 2.5 sweeps -180 degrees.
            val baseline = if (medianValue == Float.MAX_VALUE) {
                (maxValue + minValue).times(0.5F)
            } else {
                if (medianValue in minValue..maxValue) {
                    medianValue
                } else {
                    (maxValue + minValue).times(0.5F)
                }
            }
            if (limitedCurrentProgress > baseline) {
                fillDegrees = ((limitedCurrentProgress - baseline) / (maxValue - baseline)).times(360F)
            } else if (limitedCurrentProgress < baseline) {
                fillDegrees = ((baseline - limitedCurrentProgress) / (baseline - minValue)).times(-360F)
            } else {
                fillDegrees = 0F
            }
        } else {
            // Example with range 0 to 5: value 2 sweeps (2 / 5) × 360 = 144 degrees.
            fillDegrees = ((limitedCurrentProgress - minValue) / (maxValue - minValue)).times(360F)
        }
        canvas?.drawArc(ringBounds, -90F, fillDegrees, false, ringPaint)

        // 环线起点的圆点
        ringPaint.color = accentColor
        // The shrink does not build up across frames because strokeWidth is reset from viewSize at
        // the top of each onDraw.
        ringPaint.strokeWidth *=0.85f
        // The dot sits at top centre on the ring's centre line, marking where the arc begins.
        canvas?.drawPoint(viewCenters[0], contentInset, ringPaint)

        // 顶部字符串
        textPaint.color = textColor
        textPaint.textSize = viewSize * titleTextSizeRatio
        val titleTextWidth: Float = textPaint.measureText(titleText)
        var fontMetrics = textPaint.fontMetrics
        // Puts the top of the title's text box at about 15% of the height: half the box height
        // moves down from there to its centre, and the ascent/descent term turns that centre into
        // a baseline.
        val alignTopOffset = measuredHeight * 0.15F + (fontMetrics.bottom - fontMetrics.top) / 2F + (abs(fontMetrics.ascent) - fontMetrics.descent) / 2F
        canvas?.drawText(titleText, measuredWidth * 0.5F - titleTextWidth * 0.5F, alignTopOffset, textPaint)

        // 底部字符串
        textPaint.textSize = viewSize * unitTextSizeRatio
        val unitTextWidth: Float = textPaint.measureText(unitText)
        fontMetrics = textPaint.fontMetrics
        // Same placement as the title, with the box top near 65% of the height.
        val alignBottomOffset = measuredHeight * 0.65F + (fontMetrics.bottom - fontMetrics.top) / 2F + (abs(fontMetrics.ascent) - fontMetrics.descent) / 2F
        canvas?.drawText(unitText, measuredWidth * 0.5F - unitTextWidth * 0.5F, alignBottomOffset, textPaint)

        // 中间数值
        textPaint.color = accentColor
        textPaint.textSize = viewSize * valueTextSizeRatio
        // By default the target is shown, so the number jumps to its final value while the ring is
        // still animating.
        val finalDisplayNum = if (showCurrentValue) limitedCurrentProgress else clampToRange(targetRingProgress)
        // Example: 3.14159 with 2 decimals formats as "3.14", which is then cut to maxTextLength
        // characters.
        val limitedText = limitTheTextLength(String.format("%.${decimalPlaces}f", finalDisplayNum))
        val displayTextWidth = textPaint.measureText(limitedText)
        fontMetrics = textPaint.fontMetrics
        val displayTextOffset = measuredHeight / 2 + (abs(fontMetrics.ascent) - fontMetrics.descent) / 2F
        canvas?.drawText(limitedText, measuredWidth * 0.5F - displayTextWidth * 0.5F, displayTextOffset, textPaint)
    }

    /**
     * 带动画的设置进度
     */
    @Synchronized
    fun setProgressWithAnimation(progress: Float) {
        val limitedNewProgress = clampToRange(progress)
        // Compares against currentValue, the value drawn now, not against the previous target.
        if (limitedNewProgress == currentValue) return
        // Decimal places follow the new target, since that is the number the centre text shows by
        // default.
        setNumberOfDecimalPlacesByProgress(limitedNewProgress)
        if (animator.isRunning) {
            // Cancelling keeps currentValue where the last frame left it, and the restarted
            // animator's first frame picks it up as the new start.
            animator.cancel()
        }
        targetRingProgress = limitedNewProgress
        animator.start()
    }
}
