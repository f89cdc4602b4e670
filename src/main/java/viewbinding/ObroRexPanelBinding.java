/*
 * Binds an ObroRexPanel made of two nested sub-panels and a guideline. bind resolves
 * primary_control and volume_control by ID and binds each one at once through
 * SlidingScreenControlBinding and VolumeControlPanelBinding, then looks up guideline_obro_rex. The
 * composed bindings are exposed as public final fields. ScreenControlViewBinding.bind uses this
 * class for its sliding child.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.ObroRexPanel;

public final class ObroRexPanelBinding {
  @NonNull
  private final ObroRexPanel rootView;

  @NonNull
  public final SlidingScreenControlBinding primaryControl;

  @NonNull
  public final VolumeControlPanelBinding volumeControl;

  @NonNull
  public final Guideline guideline;

  private ObroRexPanelBinding(@NonNull ObroRexPanel rootView,
      @NonNull SlidingScreenControlBinding primaryControl,
      @NonNull VolumeControlPanelBinding volumeControl, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.primaryControl = primaryControl;
    this.volumeControl = volumeControl;
    this.guideline = guideline;
  }

  @NonNull
  public static ObroRexPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.primary_control;
      View primaryControl = ViewBindings.findChildViewById(rootView, id);
      if (primaryControl == null) {
        break missingId;
      }
      // The primary control is bound here, before volume_control is searched, so a missing child
      // inside it throws first and carries that inner child's ID.
      SlidingScreenControlBinding primaryControlBinding = SlidingScreenControlBinding.bind(primaryControl);

      id = R.id.volume_control;
      View volumeControl = ViewBindings.findChildViewById(rootView, id);
      if (volumeControl == null) {
        break missingId;
      }
      VolumeControlPanelBinding volumeControlBinding = VolumeControlPanelBinding.bind(volumeControl);

      // The guideline is checked last, so an absent guideline is reported only when both nested
      // bindings have succeeded.
      id = R.id.guideline_obro_rex;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // rootView must be a ObroRexPanel for this cast.
      return new ObroRexPanelBinding((ObroRexPanel) rootView, primaryControlBinding,
          volumeControlBinding, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
