/*
 * Builds the rounded, vertical dialog body that DialogContainer centers and that
 * DialogInflater.showDialog puts in an AlertDialog. The first setTitle call creates a title row
 * with an icon and bold text and places it at the top; content added with setContentViewGroup goes
 * below it. Measurement caps width and height when maxWidth or maxHeight is set, and the title row
 * collapses to zero size while its text is empty. dismiss only runs the function that showDialog
 * installs, so before that it does nothing.
 */
package com.elrotec.dualscreen.assistant.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.DrawableUtils

@Suppress("MemberVisibilityCanBePrivate")
class DialogPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * All values go through dpToPx once, when the companion is first used, so all hold pixels.
     */
    companion object sizes {
        val minWidthPx = dpToPx(280)
        val defaultWidthPx = dpToPx(300)
        val maxWidthPx = dpToPx(320)
        /**
         * DialogContainer also uses this radius for its background drawable.
         */
        val cornerRadiusPx: Float = dpToPx(15).toFloat()
    }

    /**
     * A horizontal row, LinearLayout's default, with the icon first and the text after it; both
     * are sized from the fixed 25 dp row height.
     */
    class DialogTitleView(context: Context): LinearLayout(context) {
        private val titleHeight = dpToPx(25)
        val iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setColorFilter(context.getColor(R.color.colorDialogTitle))
        }
        val titleView = TCCTextView(context).apply {
            // With titleHeight at 50 px, the text is 35 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.7f)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(context.getColor(R.color.colorDialogTitle))
            typeface = Typeface.DEFAULT_BOLD
        }

        init {
            setPadding(0,dpToPx(15),0, dpToPx(10))
            addIcon()
            addTitle()
        }

        private fun addIcon() {
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER_VERTICAL
            lp.marginEnd = dpToPx(5)
            addView(iconView, lp)
        }

        private fun addTitle() {
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER_VERTICAL
            addView(titleView, lp)
        }

        /**
         * The icon height is set to 80% of the row height and its width follows the drawable's
         * aspect ratio: a 50 px row and a 100x50 drawable give an icon 40 px high and 80 px wide.
         * The params are changed before super.onMeasure so this same pass uses them. An empty
         * title measures 0x0, which hides the icon too.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (titleView.text.isNotEmpty()) {

                iconView.drawable?.also {
                    val iconHeightPx = (titleHeight * 0.8f).toInt()

                    iconView.layoutParams?.height = iconHeightPx

                    val scale: Float = it.intrinsicWidth.toFloat() / it.intrinsicHeight
                    iconView.layoutParams?.width = (iconHeightPx * scale).toInt()
                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            } else {
                setMeasuredDimension(0, 0)
            }
        }

    }

    // View Group
    var titleView: DialogTitleView? = null
        private set
    private var contentViewGroup: ViewGroup? = null

    // Modify this value to update panel height
    private var maxWidth: Int? = null
    private var maxHeight: Int? = null

    init {
        orientation = VERTICAL
        background = DrawableUtils.createRoundedBackground(
            context.getColor(R.color.colorDialogBackground),
            sizes.cornerRadiusPx
        )
    }

    /**
     * The drawable must report a positive intrinsic width and height, because Bitmap.createBitmap
     * rejects sizes of zero or less.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Installed by DialogInflater.showDialog; null until then.
     */
    var dismissFunc: (() -> Unit)? = null

    fun dismiss() {
        dismissFunc?.invoke()
    }

    /**
     * The first call inserts the title row at index 0 so it sits above any content, and later
     * calls reuse that row. A null icon keeps the previous icon. The icon is drawn into a bitmap
     * at its intrinsic size, and DialogTitleView rescales it during measure.
     */
    fun setTitle(
        iconDrawable: Drawable?,
        titleText: String)
    {
        if (titleView == null) {
            // Create Title
            titleView = DialogTitleView(context).also {
                addView(it, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    marginStart = dpToPx(30)
                    marginEnd = dpToPx(30)
                })
            }
        }
        titleView?.titleView?.text = titleText
        if (iconDrawable != null) {
            titleView?.iconView?.setImageBitmap(drawableToBitmap(iconDrawable))
        }
    }

    fun getContentViewGroup(): ViewGroup? = contentViewGroup

    /**
     * Each size is capped at maxHeight or maxWidth while the parent's mode is kept, so an AT_MOST
     * 1000 height with maxHeight 600 becomes AT_MOST 600. Both caps are null unless assigned, and
     * then the specs pass through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        maxHeight?.let { mh ->
            if (heightSize > mh) {
                heightSize = mh
            }
        }
        val newHeightMS = MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        maxWidth?.let { mw ->
            if (widthSize > mw) {
                widthSize = mw
            }
        }
        val newWidthMS = MeasureSpec.makeMeasureSpec(widthSize, widthMode)
        super.onMeasure(newWidthMS, newHeightMS)
    }

    /**
     * Only the width and height of the view's own params carry over, into new LinearLayout params
     * centered horizontally, so margins and other settings are dropped. Each call appends another
     * view after the title, and contentViewGroup refers to the last one added.
     */
    fun setContentViewGroup(view: ViewGroup) {
        this.contentViewGroup = view
        val lp = if (view.layoutParams == null)
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            else
                LayoutParams(view.layoutParams.width, view.layoutParams.height).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
        addView(view, lp)
    }

}
