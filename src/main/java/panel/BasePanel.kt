/*
 * A ConstraintLayout base whose corner radius, 15 dp in pixels, is computed once on first use and
 * shared by all panels. RadiusSpec and the companion's two functions all return that same value.
 */
package panel

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ro.dualscreen.assistant.extension.dpToPx

/**
 * Base of the overlay's panels: a ConstraintLayout with the panels' shared corner radius.
 */
open class BasePanel(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    protected val radiusSpec = RadiusSpec()

    class RadiusSpec {
        fun value(): Float = cornerRadius
    }

    companion object {
        val cornerRadius: Float by lazy { 15.dpToPx().toFloat() }

        fun cornerRadius(): Float = cornerRadius

        fun defaultCornerRadius(): Float = cornerRadius
    }
}
