/*
 * Gives a ViewGroup a layout transition whose appearing and disappearing child animations last 150
 * ms each.
 */
package com.ro.dualscreen.assistant.extension

import android.animation.LayoutTransition
import android.view.ViewGroup

fun ViewGroup.enableLayoutTransition() {
    val lt = LayoutTransition()

    lt.setDuration(LayoutTransition.APPEARING, 150)
    lt.setDuration(LayoutTransition.DISAPPEARING, 150)
    layoutTransition = lt
}
