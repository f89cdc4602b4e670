/*
 * Looks up a string by name among the framework's android resources and returns the default when
 * getIdentifier gives 0.
 */
package app.system;

import android.content.res.Resources;

public class ResourceUtils {

    public static String getStringResource(String resourceName, Resources res, final String defaultValue) {
        int resId = res.getIdentifier(resourceName, "string", "android");
        return resId != 0 ? res.getString(resId) : defaultValue;
    }
}
