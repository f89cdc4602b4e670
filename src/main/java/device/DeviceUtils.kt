/*
 * Each check compares Build.MODEL exactly and case-sensitively with one constant, so at most one
 * check is true on a device and a model string with any suffix matches none.
 */
package device

import android.os.Build

/**
 * The models whose display can switch between 60 Hz and its top rate, known by Build.MODEL.
 */
object DeviceUtils {

    private const val FIRST_HIGH_REFRESH_MODEL = "DS-H1"
    private const val SECOND_HIGH_REFRESH_MODEL = "DS-H2"
    private const val THIRD_HIGH_REFRESH_MODEL = "DS-H3"

    fun isFirstHighRefreshModel(): Boolean = Build.MODEL == FIRST_HIGH_REFRESH_MODEL

    fun isSecondHighRefreshModel(): Boolean = Build.MODEL == SECOND_HIGH_REFRESH_MODEL

    fun isThirdHighRefreshModel(): Boolean = Build.MODEL == THIRD_HIGH_REFRESH_MODEL
}
