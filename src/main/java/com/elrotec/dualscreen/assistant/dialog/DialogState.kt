/*
 * Holds a mutable rectangle and corner radius, and remembers the top it was built with so toString
 * reports both current and starting top.
 */
package com.elrotec.dualscreen.assistant.dialog

@Suppress("MemberVisibilityCanBePrivate")
class DialogState(
    var left:Int = 0, var top:Int = 0, var right:Int = 0, var bottom:Int = 0,
    var cornerRadius: Float = 0f
) {

    // Top value given at construction; it never changes
    private val startTop: Int = top

    override fun toString(): String {
        return "State(left=$left, top=$top, right=$right, bottom=$bottom, cornerRadius=$cornerRadius, startTop=$startTop"
    }

}
