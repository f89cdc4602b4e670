/*
 * Binds a ScreenControlPanel to five children: three screen control views and two guidelines. bind
 * resolves them by ID in a fixed order, from dualScreenControlView first to
 * externalScreenControlView last, and stores each one in a public final field.
 * ObroRexPanelBinding.bind calls this for its primary_control child, so any exception thrown here
 * also ends that outer bind.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen.DualScreenControlView;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen.ExternalScreenControlView;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen.PrimaryScreenControlView;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen.ScreenControlPanel;

public final class SlidingScreenControlBinding {
  @NonNull
  private final ScreenControlPanel rootView;

  @NonNull
  public final DualScreenControlView dualScreenControl;

  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final PrimaryScreenControlView primaryScreenControl;

  @NonNull
  public final ExternalScreenControlView externalScreenControl;

  private SlidingScreenControlBinding(@NonNull ScreenControlPanel rootView,
      @NonNull DualScreenControlView dualScreenControl, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline, @NonNull PrimaryScreenControlView primaryScreenControl,
      @NonNull ExternalScreenControlView externalScreenControl) {
    this.rootView = rootView;
    this.dualScreenControl = dualScreenControl;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.primaryScreenControl = primaryScreenControl;
    this.externalScreenControl = externalScreenControl;
  }

  @NonNull
  public static SlidingScreenControlBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.dualScreenControlView;
      DualScreenControlView dualScreenControl = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenControl == null) {
        break missingId;
      }

      // firstGuideline uses R.id.guideline, the same ID that ScreenControlViewBinding looks up for
      // its own guideline. This search starts from this panel's root, so it looks only inside this
      // panel.
      id = R.id.guideline;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      // Example: with guideline present but guideline_sliding_2 absent, id equals
      // R.id.guideline_sliding_2 at the break, and the message names that entry.
      id = R.id.guideline_sliding_2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      // The primary and external controls come after both guidelines, so a missing guideline is
      // reported ahead of either control.
      id = R.id.primaryScreenControlView;
      PrimaryScreenControlView primaryScreenControl = ViewBindings.findChildViewById(rootView, id);
      if (primaryScreenControl == null) {
        break missingId;
      }

      id = R.id.externalScreenControlView;
      ExternalScreenControlView externalScreenControl = ViewBindings.findChildViewById(rootView, id);
      if (externalScreenControl == null) {
        break missingId;
      }

      // The cast comes last: a root that is not a ScreenControlPanel throws ClassCastException
      // only after all five children have been found.
      return new SlidingScreenControlBinding((ScreenControlPanel) rootView, dualScreenControl,
          firstGuideline, secondGuideline, primaryScreenControl, externalScreenControl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
