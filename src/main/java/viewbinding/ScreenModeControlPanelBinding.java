/*
 * Binds a ScreenModeControlPanel to three child views held in public final fields. bind resolves
 * abnormal_display, screen_above and screen_below by ID in that order. The first one that is
 * absent stops the search, and its resource name goes into a NullPointerException. When all three
 * are present, the root is cast and wrapped. ScreenControlViewBinding.bind calls this for its
 * screen_mode_control_panel child.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.ScreenModeControlPanel;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view.DualScreenAbnormalDisplay;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view.OnlyDisplayScreenAbove;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view.OnlyDisplayScreenBelow;

public final class ScreenModeControlPanelBinding {
  @NonNull
  private final ScreenModeControlPanel rootView;

  @NonNull
  public final DualScreenAbnormalDisplay abnormalDisplay;

  @NonNull
  public final OnlyDisplayScreenAbove screenAbove;

  @NonNull
  public final OnlyDisplayScreenBelow screenBelow;

  private ScreenModeControlPanelBinding(@NonNull ScreenModeControlPanel rootView,
      @NonNull DualScreenAbnormalDisplay abnormalDisplay,
      @NonNull OnlyDisplayScreenAbove screenAbove, @NonNull OnlyDisplayScreenBelow screenBelow) {
    this.rootView = rootView;
    this.abnormalDisplay = abnormalDisplay;
    this.screenAbove = screenAbove;
    this.screenBelow = screenBelow;
  }

  @NonNull
  public static ScreenModeControlPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      // If abnormal_display and screen_below are both absent, only abnormal_display is reported,
      // because the break ends the block before the later lookups.
      id = R.id.abnormal_display;
      DualScreenAbnormalDisplay abnormalDisplay = ViewBindings.findChildViewById(rootView, id);
      if (abnormalDisplay == null) {
        break missingId;
      }

      id = R.id.screen_above;
      OnlyDisplayScreenAbove screenAbove = ViewBindings.findChildViewById(rootView, id);
      if (screenAbove == null) {
        break missingId;
      }

      id = R.id.screen_below;
      OnlyDisplayScreenBelow screenBelow = ViewBindings.findChildViewById(rootView, id);
      if (screenBelow == null) {
        break missingId;
      }

      // The root must be a ScreenModeControlPanel; any other View throws ClassCastException here,
      // after all three lookups.
      return new ScreenModeControlPanelBinding((ScreenModeControlPanel) rootView, abnormalDisplay,
          screenAbove, screenBelow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
