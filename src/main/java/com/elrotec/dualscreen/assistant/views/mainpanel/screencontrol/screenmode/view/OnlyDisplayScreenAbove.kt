/*
 * Sets up the screen-mode tile that shows only the upper screen. Its icon and title come from
 * resources, and selecting the tile picks the 60Hz entry in its frame-rate row.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.elrotec.dualscreen.assistant.R

class OnlyDisplayScreenAbove : ScreenModeControlView {
  constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes) {
      // Every shorter constructor chains into this one, so the content is set once.
      initView(context, null)
  }

  private fun initView(context: Context, attrs: AttributeSet?) {
      val drawable = ContextCompat.getDrawable(context, R.drawable.ic_screen_mode_only_display_upper_screen)
      val name = context.getString(R.string.screen_mode_only_display_upper_screen)
    setTypeContent(drawable, name)

  }

  constructor(
    context: Context,
    attrs: AttributeSet?
  ) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
    context,
    attrs,
    defStyleAttr,
    0
  )

    override fun applySelection(selected: Boolean) {
        super.applySelection(selected)
        if (selected) {
            // Runs after super.applySelection has enabled the row. Only an option whose text is
            // exactly 60Hz gets selected; otherwise nothing changes.
            selectButton.setFPSMode("60Hz")
        } else {
            selectButton.setFPSMode("")
        }
    }
}
