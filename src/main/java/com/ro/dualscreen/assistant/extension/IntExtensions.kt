/*
 * Int helpers for exact division to a Float, dp-to-pixel conversion using the density of the
 * app-wide context, and inflating a layout from its resource id.
 */
package com.ro.dualscreen.assistant.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ro.dualscreen.assistant.application.BaseApplication
import java.math.BigDecimal
import java.math.RoundingMode

fun divideInts(
    dividend: Int,
    divisor: Int,
    scale: Int = 2,
    roundingMode: RoundingMode = RoundingMode.HALF_UP // 默认为四舍五入
): Float {
    val dividendBigDecimal = BigDecimal(dividend) // 将Int转换为BigDecimal
    val divisorBigDecimal = BigDecimal(divisor)    // 将Int转换为BigDecimal
    // Rounds to scale places, so 1 / 3 gives 0.33; a zero divisor throws ArithmeticException.
    return dividendBigDecimal.divide(divisorBigDecimal, scale, roundingMode).toFloat()
}

fun Int.divideInts(divisor: Int): Float = divideInts(this, divisor)

fun Int.dp2px(): Int {
    val density = BaseApplication.context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5 = 28 px.
    return (this * density + 0.5f).toInt()
}

fun Int.dpToPx(): Int = dp2px()

@JvmName("dpValueToPx")
fun dpToPx(dp: Int): Int = dp.dp2px()


/**
 * @receiver layout资源id
 * @param parent 根布局
 * @param attachToRoot 是否绑定根布局
 */
fun Int.inflateView(parent: ViewGroup, attachToRoot: Boolean): View {
    return LayoutInflater.from(parent.context).inflate(this, parent, attachToRoot)
}
