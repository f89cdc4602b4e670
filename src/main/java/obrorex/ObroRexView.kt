/*
 * Builds a horizontal control row: a two-line label on the left, a sliding bar filling the middle
 * and a tappable icon on the right, over a gradient background whose four corner radii can come
 * from XML attributes. The outer view owns focus and key handling. SlidingBarView owns the
 * progress value, its min/max range, touch dragging and drawing. Progress reads and writes on the
 * outer view pass straight through to the bar, and changes reach callers through the one
 * OnSlidingProgressChangedListener the bar holds. R1 and L1 key-ups move progress in steps of a
 * tenth of maxProgress and commit each step.
 */
package obrorex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.service.StyleableIds
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger
import com.ro.dualscreen.assistant.utils.ScreenUtil
import panel.BasePanel

open class ObroRexView(
    context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private val slidingBar = SlidingBarView(context)
    /**
     * Text size is 2.1% of the display height in pixels; in the 35dp wide label, longer text wraps
     * to two lines and is cut with an ellipsis.
     */
    private val textView = TCCTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getDisplayHeight() * 0.021f)
        setLines(2)
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(context.getColor(R.color.slider_text))
        gravity = Gravity.CENTER
    }

    private val bottomIcon = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    /**
     * Each corner radius starts at the panel default and keeps it unless the matching attribute is
     * set.
     */
    private val defaultRadius = BasePanel.Companion.defaultCornerRadius()
    private var topLeftRadius = defaultRadius
    private var bottomLeftRadius = defaultRadius
    private var topRightRadius = defaultRadius
    private var bottomRightRadius = defaultRadius

    /**
     * Range and progress live only in the bar; these properties store nothing of their own, so
     * their limits follow the bar's setters.
     */
    var maxProgress: Int
        get() = slidingBar.maxProgress
        set(value) {
            slidingBar.maxProgress = value
        }

    var minProgress: Int
        get() = slidingBar.minProgress
        set(value) {
            slidingBar.minProgress = value
        }

    /**
     * Writing here goes through the bar's setProgress, which does not clamp to the range and fires
     * onProgressChanged only when the value actually changes.
     */
    var progress: Int
        get() = slidingBar.slidingViewProgress
        set(value) {
            slidingBar.slidingViewProgress = value
        }

    init {
        // Children cannot take focus, so the whole row is the one focus target that receives the
        // key events handled in onKeyUp.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        isFocusable = true
        isFocusableInTouchMode = false
        orientation = HORIZONTAL
        addTextView()
        addSlidingBar()
        addBottomIcon()
        // The attribute array is recycled below, so every value is read out of it before that
        // call.
        val typedArray =
            context.obtainStyledAttributes(attrs, StyleableIds.ObroRexView, 0, 0)

        // Indices are positions in StyleableIds.ObroRexView: 0 bar drawable, 1 bottom icon,
        // 2 to 5 corner radii, 6 text. Missing radii fall back to the panel default.
        topLeftRadius =
            typedArray.getDimension(StyleableIds.ObroRexView_sliding_left_top_radius, defaultRadius)
        topRightRadius =
            typedArray.getDimension(StyleableIds.ObroRexView_sliding_right_top_radius, defaultRadius)
        bottomLeftRadius =
            typedArray.getDimension(StyleableIds.ObroRexView_sliding_left_bottom_radius, defaultRadius)
        bottomRightRadius =
            typedArray.getDimension(StyleableIds.ObroRexView_sliding_right_bottom_radius, defaultRadius)
        textView.text = typedArray.getString(StyleableIds.ObroRexView_sliding_top_text)
        bottomIcon.setImageDrawable(typedArray.getDrawable(StyleableIds.ObroRexView_sliding_bottom_drawable))
        slidingBar.setSlidingBarDrawable(
            typedArray.getDrawable(StyleableIds.ObroRexView_sliding_bar_drawable)
        )
        typedArray.recycle()

        val startColor = context.getColor(R.color.panel_gradient_start)
        val endColor = context.getColor(R.color.panel_gradient_end)
        // Each corner radius is given twice, as x and y, going clockwise from top-left, so the
        // background can round each corner differently.
        background = run {
            DrawableUtils.createGradientBackground(
                startColor, endColor,
                floatArrayOf(
                    topLeftRadius,
                    topLeftRadius,
                    topRightRadius,
                    topRightRadius,
                    bottomRightRadius,
                    bottomRightRadius,
                    bottomLeftRadius,
                    bottomLeftRadius
                )
            )
        }
    }

    /**
     * This two-argument form is the one used for XML inflation; it and the three-argument form
     * pass 0 for any style that is not given.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : this(
        context,
        attributeSet,
        defStyle,
        0
    )

    private fun addBottomIcon() {
        addView(bottomIcon, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            rightMargin = dpToPx(6)
            gravity = Gravity.CENTER_VERTICAL
        })
    }

    private fun addSlidingBar() {
        addView(slidingBar, LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1.0f
            gravity = Gravity.CENTER_VERTICAL
            rightMargin = dpToPx(8)
            leftMargin = dpToPx(8)
            topMargin = dpToPx(8)
            bottomMargin = dpToPx(8)
        })
    }

    private fun addTextView() {
        addView(textView, LayoutParams(
            dpToPx(35),
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = dpToPx(5)
            gravity = Gravity.CENTER_VERTICAL
        })
    }

    /**
     * The bar is measured first so its height is known before the icon's layout params are set,
     * and super.onMeasure then lays out all three children using that icon height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        with(slidingBar) {
            measureChildWithMargins(slidingBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
            // Inside with(slidingBar), measuredHeight is the bar's, not this layout's: an 80 px
            // bar gives a 60 px icon.
            bottomIcon.layoutParams.height = (measuredHeight * 0.75).toInt()
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setBottomIconOnClickListener(onClickListener: OnClickListener) {
        bottomIcon.setOnClickListener(onClickListener)
    }

    fun setOnSlidingProgressChanged(onSlidingProgressChanged: OnSlidingProgressChangedListener) {
        slidingBar.onSlidingProgressChanged = onSlidingProgressChanged
    }

    /**
     * Returns true for R1 and L1 even when progress is already at the limit, so those keys are
     * always consumed; other keys get the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            // The step is 10% of maxProgress, not of the max-min range, truncated to Int. With max
            // 100 and progress 95, the target 105 is past the end, so progress snaps to 100; if it
            // is already 100, nothing is set or committed.
            val currentProgress = progress + (0.1 * maxProgress).toInt()
            if (currentProgress < maxProgress) {
                progress = currentProgress
                slidingBar.onSlidingProgressChanged?.onProgressCommitted(progress)
            } else if (maxProgress != progress) {
                progress = maxProgress
                slidingBar.onSlidingProgressChanged?.onProgressCommitted(progress)
            }
            return true
        } else if (event?.keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            // Mirror of the R1 branch: with min 0, max 100 and progress 4, the target -6 is below
            // min, so progress snaps to 0 and is committed once.
            val currentProgress = progress - (0.1 * maxProgress).toInt()
            if (currentProgress > minProgress) {
                progress = currentProgress
                slidingBar.onSlidingProgressChanged?.onProgressCommitted(progress)
            } else if (minProgress != progress) {
                progress = minProgress
                slidingBar.onSlidingProgressChanged?.onProgressCommitted(progress)
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    fun setSlidingBarDrawable(drawable: Drawable?) {
        slidingBar.setSlidingBarDrawable(drawable)
    }

    fun setSlidingBottomDrawable(drawable: Drawable?) {
        bottomIcon.setImageDrawable(drawable)
    }

    /**
     * onProgressChanged fires whenever the stored value changes, from touch, keys or setters, with
     * a percent from 0 to 100. onProgressDragged fires on down or move when the value changes.
     * onProgressCommitted fires on touch release and on each key step that moves progress.
     */
    interface OnSlidingProgressChangedListener {
        fun onProgressChanged(progress: Int, percent: Int)
        fun onProgressDragged(progress: Int)
        fun onProgressCommitted(progress: Int)
    }

    class SlidingBarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
    ) : View(context, attrs, defStyleAttr, defStyleRes) {
        private val TAG = SlidingBarView::class.java.simpleName
        private val cornerRadius = dpToPx(15).toFloat()
        private var slidingDrawable: Drawable? = null
        private var progress = 0
        private val progressRect = RectF()
        private val progressPaint = Paint()
        private val backgroundRect = RectF()
        private val backgroundPaint = Paint()
        private val clipPath = Path()

        var onSlidingProgressChanged: OnSlidingProgressChangedListener? = null

        /**
         * Never set below minProgress, and minProgress is likewise held at or below this, so
         * raising both limits needs max set first. Neither setter re-clamps the stored progress;
         * drawing and percent maths clamp it instead.
         */
        var maxProgress = 100
            set(value) {
                field = if (value < minProgress) {
                    minProgress
                } else {
                    value
                }
                postInvalidate()
            }

        var minProgress = 0
            set(value) {
                field = if (value > maxProgress) {
                    maxProgress
                } else {
                    value
                }
                postInvalidate()
            }

        var slidingViewProgress: Int
            get() = progress
            set(value) {
                setProgress(value)
            }

        init {
            isClickable = true
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // x is held inside 0..measuredWidth, turned into a whole percent and mapped onto the
            // range, so touch can land on at most 101 distinct values. For example, width 200 and
            // x 150 give 75%, which with min 20 and max 80 gives 65.
            if (event?.action == MotionEvent.ACTION_MOVE || event?.action == MotionEvent.ACTION_DOWN) {
                val x = if ((event.getX() < 0)) 0f else if (event.getX() > measuredWidth) measuredWidth.toFloat() else event.getX()
                val newProgress = percentToProgress(
                    ((x / measuredWidth) * 100).toInt(),
                    maxProgress,
                    minProgress
                )
                // Drag callbacks fire only on a real change, so moving within the same percent
                // step stays silent.
                if (newProgress != progress) {
                    setProgress(newProgress)
                    onSlidingProgressChanged?.onProgressDragged(progress)
                }
            } else if (event?.action == MotionEvent.ACTION_UP) {
                // On release the value is always committed, even if unchanged; setProgress still
                // fires onProgressChanged only on a change.
                val x = if ((event.getX() < 0)) 0f else if (event.getX() > measuredWidth) measuredWidth.toFloat() else event.getX()
                val newProgress = percentToProgress(((x / measuredWidth) * 100).toInt(),
                    maxProgress,
                    minProgress)
                setProgress(newProgress)
                onSlidingProgressChanged?.onProgressCommitted(progress)
            }
            // The view is clickable, so the default handling returns true for ACTION_DOWN, and the
            // later move and up events keep arriving here.
            return super.onTouchEvent(event)
        }

        private fun clampProgress(progress: Int): Int {
            var clamped = progress
            if (progress > maxProgress) clamped = maxProgress
            else if (progress < minProgress) clamped = minProgress
            return clamped
        }

        /**
         * Truncates toward zero: 33% of a 0..10 range is 3.3, stored as 3.
         */
        private fun percentToProgress(percent: Int, max: Int, min: Int): Int {
            // Maps a percentage onto the min..max progress range
            return (percent * .01f * (max - min) + min).toInt()
        }

        /**
         * Works on the clamped value, so a stored progress outside the range reports 0 or 100.
         */
        private fun calculatePercent(progress: Int, max: Int, min: Int): Int {
            // The percent compared to the progress range
            return (divideInts(clampProgress(progress) - min, max - min) * 100).toInt()
        }

        /**
         * Runs on every measure. Colours and paint settings never change, and the progress width
         * set here is recomputed in onDraw because progress can change between measures.
         */
        private fun updatePaths(width: Int, height: Int) {
            backgroundRect.left = 0f
            backgroundRect.top = 0f
            backgroundRect.right = width.toFloat()
            backgroundRect.bottom = height.toFloat()

            backgroundPaint.color = Color.parseColor("#2B2B2B")
            backgroundPaint.isAntiAlias = true
            backgroundPaint.isDither = true
            backgroundPaint.style = Paint.Style.FILL

            val progressPercent =
                calculatePercent(clampProgress(progress), maxProgress, minProgress)
            progressRect.left = 0f
            progressRect.top = 0f
            progressRect.right = (width * (progressPercent * .01f))
            progressRect.bottom = height.toFloat()

            progressPaint.color = Color.parseColor("#B9B9B9")
            progressPaint.isAntiAlias = true
            progressPaint.isDither = true
            progressPaint.style = Paint.Style.FILL

            var radii = floatArrayOf(
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius
            )
            // The clip path is the whole bar with 15dp corners, so the square-cornered progress
            // fill drawn in onDraw gets rounded ends wherever it meets the bar's edges.
            clipPath.reset()
            clipPath.addRoundRect(backgroundRect, radii, Path.Direction.CW)
        }

        /**
         * No clamping here: touch and key paths produce values inside the range, but the public
         * progress setter passes any value through. The percent given to the listener comes from a
         * clamped copy.
         */
        private fun setProgress(progress: Int) {
            if (this.progress != progress) {
                this.progress = progress
                onSlidingProgressChanged?.onProgressChanged(this.progress,
                    calculatePercent(progress, maxProgress, minProgress))
                postInvalidate()
            }
        }

        fun setSlidingBarDrawable(drawable: Drawable?) {
            slidingDrawable = drawable
            postInvalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // The canvas state is saved before clipping and restored after both fills, so the icon
            // drawable below is not clipped to the rounded bar.
            val save: Int? = canvas?.save()
            canvas?.clipPath(clipPath)
            Logger.logDebug(SlidingBarView::class.simpleName, "progress = $progress ${1 - divideInts(
                clampProgress(progress) - minProgress, maxProgress - minProgress
            )}")
            // The fill width is the truncated percent of the measured width: a 300 px bar at
            // progress 50 of 0..100 ends at 150.
            progressRect.right =
                (measuredWidth * (calculatePercent(
                    clampProgress(progress), maxProgress,
                    minProgress
                ) * .01f))
            canvas?.drawRoundRect(backgroundRect,
                cornerRadius,
                cornerRadius,
                backgroundPaint)
            canvas?.drawRoundRect(progressRect, 0f, 0f, progressPaint)
            if (save != null) {
                canvas?.restoreToCount(save)
            }

            slidingDrawable?.let {
                    drawable ->
                val h = (measuredHeight*.55).toInt()
                // The icon is 55% of the bar's height, keeps its intrinsic aspect ratio and is
                // inset 15 px from the left, with the right bound including that inset. For
                // example, height 80 and a 24x24 drawable give h 44, with bounds 15..59 across and
                // 18..62 down.
                val w = (h * divideInts(drawable.intrinsicWidth, drawable.intrinsicHeight)).toInt() + 15
                val startHeight = ((measuredHeight-h) *0.5f).toInt()
                drawable.setBounds( 15,startHeight, w, startHeight+h)
                if (canvas != null) {
                    drawable.draw(canvas)
                }
            }
        }

        /**
         * The rects and clip path depend on the final size, so they are rebuilt after each measure
         * pass.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            updatePaths(measuredWidth, measuredHeight)
        }
    }
}
