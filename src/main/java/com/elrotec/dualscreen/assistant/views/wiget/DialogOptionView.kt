/*
 * Draws one selectable dialog row: an optional icon and a title placed from the left, a checkbox
 * pinned to the right, and an optional seek bar stretched into the gap between them. The row
 * itself is the focusable, clickable target. A click is forwarded to the checkbox, whose change
 * callback shows or hides the seek bar and then notifies dialogOptionViewListener. onMeasure
 * derives every child size from the row height, and onLayout finds children by their tag strings,
 * so those tags must stay in step with the when branches.
 */
package com.elrotec.dualscreen.assistant.views.wiget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.view.children
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.DrawableUtils
import app.service.StyleableIds

class DialogOptionView : ViewGroup, DialogCheckbox.OnCheckedChangeListener {

    interface DialogOptionViewListener {
        fun onOptionChanged(option: DialogOptionView, checked: Boolean)
    }

    /**
     * defaultSize is the row height handed to DrawableUtils.measureSize with the height spec;
     * spacing is the gap before each child and at both outer edges.
     */
    private val defaultSize = dpToPx(40)
    private val spacing = dpToPx(20)
    private val iconView = ImageView(context).apply {
        tag = "iconView"
        scaleType = ImageView.ScaleType.FIT_CENTER
        setColorFilter(context.getColor(R.color.white))
    }

    private val titleView = TCCTextView(context).apply {
        tag = "textView"
        setTextColor(context.getColor(R.color.white))
    }

    private val checkbox = DialogCheckbox(context).apply {
        tag = "dialogCheckbox"
        setColors(
            uncheckedColor = context.getColor(R.color.white),
            checkedColor = context.getColor(R.color.darkBlue),
        )
        // The checkbox takes no touches itself, so clicks land on the row and reach it through
        // handleClick; the listener set below routes its changes to onCheckedChanged.
        isClickable = false
        setOnCheckedChangeListener(this@DialogOptionView)
    }

    /**
     * Created only by addSeekBar, so setSeekRange, setSeekbarProgress and
     * setOnSeekBarChangeListener do nothing until the seek bar has been shown once.
     */
    private var seekBar: SeekBar? = null

    var dialogOptionViewListener: DialogOptionViewListener? = null

    val text get() = titleView.text.toString()

    private var iconShown = true
    private var seekBarShown = false

    val isChecked get() = checkbox.isChecked

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        isFocusable = true
        // Keeps focus on the row so key navigation treats the option as one item instead of
        // stepping into the checkbox or seek bar.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // Child order becomes icon, title, checkbox, and a seek bar added later goes last;
        // onLayout places the icon and title in child order.
        addIconView()
        addTitleView()
        addCheckbox()
        context.obtainStyledAttributes(attrs, StyleableIds.DialogOptionView).run {
            iconView.setImageDrawable(getDrawable(StyleableIds.DialogOptionView_dov_icon_drawable))
            titleView.text = getString(StyleableIds.DialogOptionView_dov_option_text)
            // The checked state is set before the seek bar is created, because addSeekBar reads
            // checkbox.isChecked to choose the seek bar's first visibility.
            checkbox.setCheckedAnimated(getBoolean(StyleableIds.DialogOptionView_dov_is_checked, false), false)
            this@DialogOptionView.setShowSeekBar(getBoolean(StyleableIds.DialogOptionView_dov_is_show_seek_bar, false))
            // iconShown starts true and seekBarShown false, so only a false icon attribute removes
            // the icon and only a true seek bar attribute adds one.
            this@DialogOptionView.setShowIcon(getBoolean(StyleableIds.DialogOptionView_dov_is_show_icon, true))
            recycle()
        }
        setOnClickListener(::handleClick)
    }


    private fun handleClick(view: View) {
        checkbox.performClick()
    }


    private fun addCheckbox() {
        val checkBoxLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        addView(checkbox, checkBoxLayoutParams)
    }

    private fun addIconView() {
        if (iconView.parent != null) {
            (iconView.parent as ViewGroup).removeView(iconView)
        }
        val iconLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        addView(iconView, iconLayoutParams)
    }

    private fun addSeekBar() {
        if (seekBar == null) {
            // Inflated against this view only to resolve its layout params, without attaching; it
            // is added below with new WRAP_CONTENT params that onMeasure resizes.
            seekBar = (LayoutInflater.from(context).inflate(R.layout.dialog_seek_bar, this, false) as SeekBar).apply {
                tag = "seekbar"
                // Shown only while the option is checked, as onCheckedChanged keeps it.
                visibility = if (checkbox.isChecked) VISIBLE else GONE
            }
        } else if (seekBar?.parent == this) {
            // A seek bar that is already a child is not added twice; one removed earlier is reused
            // and re-added.
            return
        }

        val seekbarLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        addView(seekBar, seekbarLayoutParams)
    }

    private fun addTitleView() {
        val textLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        addView(titleView, textLayoutParams)
    }

    private fun removeIconView() {
        if (iconView.parent == this) {
            removeView(iconView)
        }
    }

    private fun removeSeekBar() {
        if (seekBar?.parent == this) {
            removeView(seekBar)
        }
    }

    private fun setShowIcon(show: Boolean) {
        if (iconShown != show) {
            iconShown = show
            if (iconShown) {
                addIconView()
            } else {
                removeIconView()
            }
        }
    }

    private fun setShowSeekBar(show: Boolean) {
        if (seekBarShown != show) {
            seekBarShown = show
            if (seekBarShown) {
                addSeekBar()
            } else {
                removeSeekBar()
            }
        }
    }

    override fun onCheckedChanged(checkbox: DialogCheckbox, checked: Boolean) {
        if (checked) {
            seekBar?.visibility = VISIBLE
        } else {
            seekBar?.visibility = GONE
        }
        dialogOptionViewListener?.onOptionChanged(this, checked)
    }

    fun setSeekRange(max: Int, min: Int) {
        seekBar?.max = max
        seekBar?.min = min
    }

    /**
     * Each child is centred vertically with top = (height - child height) / 2. With spacing 20 px,
     * a 75 px icon and a 100 px title, the icon spans 20..95 and the title 115..215; in a 385 px
     * row a 50 px checkbox spans 315..365.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Icon and title are placed from the left, the checkbox sticks to the right edge.
        var nextLeft = 0
        var titleChild: View? = null
        var checkboxChild: View? = null
        for (child in children) {
            when (child.tag) {
                "iconView" -> {
                    val left = nextLeft + spacing
                    val top = (measuredHeight - child.measuredHeight) / 2
                    nextLeft = child.measuredWidth + left
                    child.layout(left, top, nextLeft, child.measuredHeight + top)
                }

                "textView" -> {
                    val left = nextLeft + spacing
                    val top = (measuredHeight - child.measuredHeight) / 2
                    nextLeft = child.measuredWidth + left
                    child.layout(left, top, nextLeft, child.measuredHeight + top)
                    titleChild = child
                }

                "dialogCheckbox" -> {
                    val right = measuredWidth - spacing
                    val left = right - child.measuredWidth
                    val top = (measuredHeight - child.measuredHeight) / 2
                    child.layout(left, top, right, child.measuredHeight + top)
                    checkboxChild = child
                }
            }
        }
        // The seek bar fills the gap between the title and the checkbox.
        if (titleChild != null && checkboxChild != null && seekBar != null) {
            // The seek bar's width is the gap left between the title's right edge and the
            // checkbox's left edge, not the 80 dp from onMeasure; in the example above it spans
            // 215..315.
            val seekBarTop = (measuredHeight - seekBar!!.measuredHeight) / 2
            seekBar?.layout(titleChild.right, seekBarTop, checkboxChild.left, seekBar!!.measuredHeight + seekBarTop)
        }
    }

    /**
     * With maxHeight 100 px the icon gets 75 x 50, the title text 40 px, the checkbox 50 x 50 and
     * the seek bar 50 px high. The params are rewritten on every pass before measureChildren, so
     * the children are measured at these sizes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth: Int
        var exactWidth = 0
        val maxHeight = DrawableUtils.measureSize(heightMeasureSpec, defaultSize)

        iconView.layoutParams.width = (0.75 * maxHeight).toInt()
        iconView.layoutParams.height = (0.5 * maxHeight).toInt()
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxHeight * 0.4F)
        checkbox.layoutParams.width = (0.5 * maxHeight).toInt()
        checkbox.layoutParams.height = checkbox.layoutParams.width
        seekBar?.layoutParams.also {
            it?.height = (0.5 * maxHeight).toInt()
        }

        seekBar?.layoutParams?.run {
            width = dpToPx(80)
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec)
        maxWidth = spacing

        // Content width is a leading spacing plus each child's width and trailing spacing, except
        // the seek bar, which adds none. With spacing 20 and children of 75, 100, 50 and 80 px: 20
        // + 95 + 120 + 70 + 80 = 385.
        children.forEach {
            if (it.tag == "seekbar") {
                maxWidth += it.measuredWidth
            } else {
                maxWidth += it.measuredWidth + spacing
            }
        }

        // An exact width is kept only if it is at least the content width; a smaller exact width,
        // or an AT_MOST or UNSPECIFIED spec, yields the content width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            exactWidth = MeasureSpec.getSize(widthMeasureSpec)
        }

        setMeasuredDimension(
            if (exactWidth >= maxWidth) {
                exactWidth
            } else {
                maxWidth
            },
            maxHeight,
        )
    }

    fun setChecked(checked: Boolean) {
        // Animated, unlike the state read from XML in the constructor, which is applied without
        // animation.
        checkbox.setCheckedAnimated(checked, animate = true)
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener) {
        if (seekBar != null) {
            seekBar?.setOnSeekBarChangeListener(onSeekBarChangeListener)
        }
    }

    fun setSeekbarProgress(progressed: Int) {
        seekBar?.progress = progressed;
    }
}
