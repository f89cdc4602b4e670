/*
 * Panel built on BasePanel whose only addition is clearing focusability at construction, so by
 * default the panel itself takes no focus.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding

import android.content.Context
import android.util.AttributeSet
import panel.BasePanel

class ObroRexPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0 ,
    defStyleRes: Int = 0
):BasePanel(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
){
    init { isFocusable = false }
}
