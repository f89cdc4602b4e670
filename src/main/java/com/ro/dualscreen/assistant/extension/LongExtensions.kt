/*
 * Divides two Longs exactly with BigDecimal and rounds to scale places, so 5 / 8 gives 0.63 with
 * the defaults; a zero divisor throws ArithmeticException.
 */
package com.ro.dualscreen.assistant.extension

import java.math.BigDecimal
import java.math.RoundingMode

fun divideLongs(
    dividend: Long,
    divisor: Long,
    scale: Int = 2,
    roundingMode: RoundingMode = RoundingMode.HALF_UP // 默认为四舍五入
): Float {
    val dividendBigDecimal = BigDecimal(dividend) // 将Long转换为BigDecimal
    val divisorBigDecimal = BigDecimal(divisor)    // 将Long转换为BigDecimal
    return dividendBigDecimal.divide(divisorBigDecimal, scale, roundingMode).toFloat()
}
