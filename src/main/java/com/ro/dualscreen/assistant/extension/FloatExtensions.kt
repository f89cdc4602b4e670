package com.ro.dualscreen.assistant.extension

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * BigDecimal(Double) keeps the exact binary value, so 0.1f enters as 0.100000001490116... A zero
 * divisor throws ArithmeticException.
 */
fun divideFloats(
    dividend: Float,
    divisor: Float,
    scale: Int = 2,
    roundingMode: RoundingMode = RoundingMode.HALF_UP
): Float {
    val dividendBigDecimal = BigDecimal(dividend.toDouble()) // 将Float转换为BigDecimal
    val divisorBigDecimal = BigDecimal(divisor.toDouble())   // 将Float转换为BigDecimal
    return dividendBigDecimal.divide(divisorBigDecimal, scale, roundingMode).toFloat()
}

/**
 * The share of max that value makes, kept within 0 to 1.
 */
fun normalize(value: Float, max: Float): Float = (value / max).coerceIn(0f, 1f)
