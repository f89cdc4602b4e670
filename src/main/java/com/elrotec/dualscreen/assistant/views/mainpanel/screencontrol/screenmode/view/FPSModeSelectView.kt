/*
 * Draws a row of at most two frame-rate options and keeps one of them selected at a time.
 * setFPSModeOptions builds the option views, onMeasure widens every option to the widest one, and
 * onLayout places them left to right. Clicking an option selects it, and its setSelected reports
 * the change to the group's shared optionClickListener. That listener clears the other options and
 * forwards the choice to fpsModeSelectViewListener. The group's own selected state only decides
 * whether its options accept clicks.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withSave
import androidx.core.view.children
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.Logger
import kotlin.math.abs

class FPSModeSelectView: ViewGroup {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context) : this(context, null)

    private fun initView() {
        isFocusable = false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Logger.logDebug(FPSModeSelectView::class.java.simpleName, "l = $l, t = $t, r = $r, b = $b")
        var left = 0
        for (index in 0 until childCount) {
            val currentView = getChildAt(index)
            // Each child gets its measured size with its top at 0, so the options share a top
            // edge, and optionSpacing separates neighbours.
            currentView.layout(left, 0, left + currentView.measuredWidth, currentView.measuredHeight)
            left += currentView.right + optionSpacing
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = 0
        // First pass: each option is measured against the parent's specs to find the widest one.
        for (currentView in optionViews) {
            measureChild(currentView, widthMeasureSpec, heightMeasureSpec)
            maxWidth = currentView.measuredWidth.coerceAtLeast(maxWidth)
        }
        // Fixing every child's layout width to that widest value turns the later measureChildren
        // call into an exact measure, so both options end up equally wide: a 60px and a 48px
        // option both become 60px.
        for (currentView in children) {
            currentView.layoutParams?.run {
                width = maxWidth
            }
        }
        // Sets a default measured size, which the setMeasuredDimension call below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //measure children
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // sum child widths plus the spacing between them
        var realWidth = 0
        // The height is taken from the last child; options built here share one height formula, so
        // they match.
        var realHeight = 0
        for (index in 0 until childCount) {
            val currentView = getChildAt(index)
            realWidth += currentView.measuredWidth
            realHeight = currentView.measuredHeight
            // Spacing is added once for each option after the first, giving childCount - 1 gaps.
            // Two 60px options with a 12px gap measure 132px wide.
            if (childCount > 1 && index in 1 until childCount) {
                realWidth += optionSpacing
            }
        }
        setMeasuredDimension(
            realWidth, realHeight
        )
    }


    /**
     * Gap between adjacent options, shared by onMeasure and onLayout.
     */
    private val optionSpacing = 4.dpToPx()

    /**
     * One instance is shared by every option. A false notification, from an option being cleared,
     * is ignored, so clearing the others here does not trigger another onOptionSelected call.
     */
    private val optionClickListener = object : FPSModeSelectOptionView.OnOptionSelectStateListener {
        override fun onSelectedChanged(selected: Boolean, view: FPSModeSelectOptionView) {
            if (selected) {
                for (child in children) {
                    if (child != view) {
                (child as FPSModeSelectOptionView).isSelected = false}
                }
                // Fires after the other options are cleared. The chosen option's own isSelected is
                // still false at this point, because the option notifies before calling
                // super.setSelected.
                fpsModeSelectViewListener?.onOptionSelected(view)
            }

        }

    }

    /**
     * Options in creation order. After setFPSModeOptions they mirror the group's children, and
     * onMeasure and setFPSMode iterate over them.
     */
    private val optionViews = ArrayList<FPSModeSelectOptionView>()

    /**
     * Selects each option whose text equals fpsMode exactly, and the listener above clears the
     * rest. With no match, the current selection is left as it is.
     */
    fun setFPSMode(fpsMode: String) {
        for (option in optionViews) {
            if (option.text == fpsMode) {
                option.isSelected = true
            }
        }
    }

    fun setFPSModeOptions(vararg fpsModes: String) {
        // Clears old views and the option list first, so calling this again replaces the options
        // rather than appending to them.
        removeAllViews()
        optionViews.clear()
        fpsModes.forEachIndexed { index, fpsMode ->
            if (index < 2) {
                FPSModeSelectOptionView(context).also {
                    it.fpsModeSelectOptionViewListener = optionClickListener
                    it.text = fpsMode
                    val paddingSize = 3.dpToPx()
                    it.setPadding(
                        paddingSize * 4, paddingSize, paddingSize * 4, paddingSize
                    )
                    // A single option is rounded on both ends (type 1). With two options, the
                    // first is rounded on the left (type 2) and the second on the right (type 3),
                    // so together they form one pill.
                    if (fpsModes.size > 1) {
                        if (index == 0) {
                            it.setRoundedCornerType(2)
                        } else {
                            it.setRoundedCornerType(3)
                        }
                    } else {
                        it.setRoundedCornerType(1)
                    }
                }.let {
                    optionViews.add(it)
                }
            }
        }
        for (optionView in optionViews) {
            // New options take the group's current selected state as their clickability, the same
            // rule setSelected applies on later changes.
            optionView.isClickable = isSelected
            addView(
                optionView, LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                )
            )
        }

    }

    interface OnOptionSelectedListener {
        fun onOptionSelected(option: FPSModeSelectOptionView)
    }

    /**
     * Receives the option chosen by a click or by setFPSMode; while null, choices are not
     * reported.
     */
    var fpsModeSelectViewListener: OnOptionSelectedListener? = null

    /**
     * Children's clickability is toggled only on a real transition, before super.setSelected
     * records it.
     */
    override fun setSelected(selected: Boolean) {
        if (isSelected != selected) {
            for (child in children) {
                child.isClickable = selected
            }
        }
        super.setSelected(selected)
    }

    // The group's selection only changes the options' clickability; each option's own selection
    // stays the exclusive choice.
    override fun dispatchSetSelected(selected: Boolean) {}

    /**
     * A single option pill. It fills its shape with the default or focus colour, overlays a
     * gradient when selected, and draws its text centred on top.
     */
    class FPSModeSelectOptionView(
        context: Context
    ) :
        View(
            context
        ) {
        /**
         * A click can only select. A click on an already selected option changes nothing, and
         * clearing is left to the group.
         */
        private fun selectOnClick(view: View) {
            isSelected = true
        }
        private val defaultColor = "#282828".toColorInt()
        private val focusColor = context.getColor(R.color.eluminor_5_Accent)
        private val textColor = context.getColor(R.color.eluminor_5_Tex_Sec)
        private val paint = Paint()
        private val path = Path()
        /**
         * 1 rounds both ends, 2 only the left end and 3 only the right end; any other value leaves
         * the path empty.
         */
        private var roundedCornerType: Int = 1
        private val textSize = 15.dpToPx().toFloat()
        private val focusGradientColors = intArrayOf(
            "#8870E7FF".toColorInt(), "#0070E7FF".toColorInt()
        )

        private val selectedGradientColors = intArrayOf(
            "#88AB24CE".toColorInt(), "#00AB24CE".toColorInt()
        )


        /**
         * New text changes the measured width, so a layout pass is requested as well as a redraw.
         */
        var text: String = ""
            set(value) {
                field = value
                requestLayout()
                postInvalidate()
            }

        init {
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 1.dpToPx().toFloat()
            paint.isAntiAlias = true
            paint.isDither = true
            background = ContextCompat.getDrawable(context, R.drawable.ic_screen_mode_fps_option_bg)
            setOnClickListener {
                selectOnClick(it)
            }
        }

        /**
         * The corner radius is half the height, so each rounded end is a half circle made of two
         * quadratic curves whose control points are the bounding corners. A 63px-tall option gets
         * a 31.5px radius.
         */
        private fun updateShape(width: Int, height: Int) {
            path.reset()
            val radius = 0.5f * height
            when (roundedCornerType) {
                2 -> {
                    path.moveTo(radius, 0f)
                    path.lineTo(width.toFloat(), 0f)
                    path.lineTo(width.toFloat(), height.toFloat())
                    path.lineTo(radius, height.toFloat())
                    path.quadTo(0f, height.toFloat(), 0f, radius)
                    path.quadTo(0f, 0f, radius, 0f)
                    path.close()
                }

                3 -> {
                    path.moveTo(0f, 0f)
                    path.lineTo(width.toFloat() - radius, 0f)
                    path.quadTo(width.toFloat(), 0f, width.toFloat(), radius)
                    path.quadTo(
                        width.toFloat(), height.toFloat(), width.toFloat() - radius, height.toFloat()
                    )
                    path.lineTo(0f, height.toFloat())
                    path.close()
                }

                1 -> {
                    path.moveTo(radius, 0f)
                    path.lineTo(width.toFloat() - radius, 0f)
                    path.quadTo(width.toFloat(), 0f, width.toFloat(), radius)
                    path.quadTo(
                        width.toFloat(), height.toFloat(), width.toFloat() - radius, height.toFloat()
                    )
                    path.lineTo(radius, height.toFloat())
                    path.quadTo(0f, height.toFloat(), 0f, radius)
                    path.quadTo(0f, 0f, radius, 0f)
                    path.close()
                }
            }

        }
        @SuppressLint("DrawAllocation")
        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // The path is rebuilt from the measured size on every draw, so size changes need no
            // separate hook.
            updateShape(measuredWidth, measuredHeight)
            paint.color = if (isFocused) {
                focusColor
            } else {
                defaultColor
            }
            canvas?.drawPath(
                path,
                paint
            )
            if (isSelected) {
                canvas?.withSave {
                    // The gradient runs from the bottom, slightly right of centre, to the top,
                    // slightly left, giving a small slant. With stops at 0 and 0.9 and CLAMP, the
                    // second colour fills the top tenth.
                    val gradient = LinearGradient(
                        0.53f * measuredWidth,
                        measuredHeight.toFloat(),
                        0.47f * measuredWidth,
                        0f,
                        selectedGradientColors,
                        floatArrayOf(0f, 0.9f),
                        Shader.TileMode.CLAMP
                    )
                    paint.shader = gradient
                    drawPath(
                        path,
                        paint
                    )
                }


            }
            if (text.isNotEmpty()) {
                paint.color = textColor
                // Clearing the shader lets the solid text colour show. The text size comes from
                // paint.textSize, which onMeasure sets.
                paint.shader = null
                // x centres the measured text width. y sets the baseline so the glyphs are centred
                // vertically: with height 63, ascent -42 and descent 11, the baseline is at 31 +
                // 15.5 = 46.5.
                canvas?.drawText(
                    text,
                    measuredWidth / 2 - paint.measureText(
                        text
                    ) / 2,
                    height / 2 + (abs(paint.fontMetrics.ascent) - paint.fontMetrics.descent) / 2,
                    paint
                )
            }
        }

        override fun onDrawForeground(canvas: Canvas?) {
            super.onDrawForeground(canvas)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            paint.textSize = textSize
            // An exact width, the group's widest option, is kept; otherwise the width is the text
            // width plus horizontal padding. The height is 15dp text plus 3dp top and 3dp bottom,
            // 21dp in all.
            setMeasuredDimension(
                resolveSize((paint.measureText(text) + paddingStart + paddingEnd).toInt(), widthMeasureSpec),
                (textSize + paddingTop + paddingBottom).toInt()
            )
        }

        /**
         * The new type reshapes the path at the next draw; a layout pass is requested too.
         */
        fun setRoundedCornerType(cornerType: Int) {
            roundedCornerType = cornerType
            requestLayout()
            postInvalidate()
        }

        interface OnOptionSelectStateListener {
            fun onSelectedChanged(selected: Boolean, view: FPSModeSelectOptionView)
        }

        /**
         * Set by the group to its shared optionClickListener when the option is created.
         */
        var fpsModeSelectOptionViewListener : OnOptionSelectStateListener? = null

        /**
         * The listener is told before super.setSelected, so isSelected still returns the old value
         * during the callback. Setting the same state again fires nothing.
         */
        override fun setSelected(selected: Boolean) {

            if (isSelected != selected) {
                fpsModeSelectOptionViewListener?.onSelectedChanged(selected, this)

            }
            super.setSelected(selected)
        }
    }

}
