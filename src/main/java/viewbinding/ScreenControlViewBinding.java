/*
 * Creates or binds the screen-control layout. inflate builds panel_screen_mode_layout and passes
 * its root to bind, which finds a guideline and two sub-panels and binds the sub-panels through
 * ScreenModeControlPanelBinding and ObroRexPanelBinding. The result is a tree of bindings whose
 * root is a ScreenControlView. Lookups run in a fixed order, and the first absent ID is reported.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.ScreenControlView;

public final class ScreenControlViewBinding {
  @NonNull
  private final ScreenControlView rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ScreenControlView screenControlView;

  @NonNull
  public final ScreenModeControlPanelBinding screenMode;

  @NonNull
  public final ObroRexPanelBinding sliding;

  private ScreenControlViewBinding(@NonNull ScreenControlView rootView,
      @NonNull Guideline guideline, @NonNull ScreenControlView screenControlView,
      @NonNull ScreenModeControlPanelBinding screenMode,
      @NonNull ObroRexPanelBinding sliding) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.screenControlView = screenControlView;
    this.screenMode = screenMode;
    this.sliding = sliding;
  }

  @NonNull
  public ScreenControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, while
    // parent, if given, still supplies layout parameters; attaching is done by hand below. If
    // attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.panel_screen_mode_layout, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so a bind that fails still leaves the view inside
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenControlViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // screenControlView and the root are the same object. This cast runs after the guideline
      // lookup, so a root of the wrong type throws ClassCastException before the sub-panels are
      // searched.
      ScreenControlView screenControlView = (ScreenControlView) rootView;

      id = R.id.screen_mode_control_panel;
      View screenMode = ViewBindings.findChildViewById(rootView, id);
      if (screenMode == null) {
        break missingId;
      }
      // A child missing inside the screen-mode panel throws from the nested bind, ahead of any
      // check on sliding.
      ScreenModeControlPanelBinding screenModeBinding = ScreenModeControlPanelBinding.bind(screenMode);

      id = R.id.sliding;
      View sliding = ViewBindings.findChildViewById(rootView, id);
      if (sliding == null) {
        break missingId;
      }
      ObroRexPanelBinding slidingBinding = ObroRexPanelBinding.bind(sliding);

      return new ScreenControlViewBinding((ScreenControlView) rootView, guideline,
          screenControlView, screenModeBinding, slidingBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
