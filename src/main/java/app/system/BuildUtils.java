/*
 * Reports whether the running Android SDK level is Tiramisu or later.
 */
package app.system;

import android.os.Build;

public final class BuildUtils {

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }


}
