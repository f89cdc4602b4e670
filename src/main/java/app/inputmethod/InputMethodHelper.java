/*
 * Wraps the context's InputMethodManager to list installed input methods and test whether one is
 * enabled. getInstance builds a new helper on every call.
 */
package app.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/** The installed input methods, and which of them the user has enabled. */
public final class InputMethodHelper {
    private final InputMethodManager manager;

    private InputMethodHelper(Context context) {
        manager = context.getSystemService(InputMethodManager.class);
    }

    /** A helper reading the input method service of the given context. */
    public static InputMethodHelper getInstance(Context context) {
        return new InputMethodHelper(context);
    }

    public List<InputMethodInfo> getInputMethodList() {
        return manager.getInputMethodList();
    }

    public boolean isEnabled(InputMethodInfo info) {
        // The enabled list is fetched anew on each call and matched by id, not by object identity,
        // so an InputMethodInfo taken from getInputMethodList still matches.
        for (InputMethodInfo enabled : manager.getEnabledInputMethodList()) {
            if (enabled.getId().equals(info.getId())) {
                return true;
            }
        }
        return false;
    }
}
