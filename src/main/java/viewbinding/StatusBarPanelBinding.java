/*
 * Wraps a StatusBarPanel root that has no child views to look up; bind only checks for null and
 * casts.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarPanel;

public final class StatusBarPanelBinding {
  @NonNull
  private final StatusBarPanel rootView;

  private StatusBarPanelBinding(@NonNull StatusBarPanel rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static StatusBarPanelBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any View that is not a StatusBarPanel throws ClassCastException here.
    return new StatusBarPanelBinding((StatusBarPanel) rootView);
  }
}
