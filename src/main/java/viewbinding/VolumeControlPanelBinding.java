/*
 * Binds a VolumeControlPanel to two volume control views and three guidelines. bind finds them by
 * ID in a fixed order, from external_volume_control first to primary_volume_control last, and the
 * private constructor stores each in a public final field. The first absent ID stops the search
 * and is named in a NullPointerException. ObroRexPanelBinding.bind calls this for volume_control
 * and keeps the result as volumeControl.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume.ExternalVolumeControlView;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume.PrimaryVolumeControlView;
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.volume.VolumeControlPanel;

public final class VolumeControlPanelBinding {
  @NonNull
  private final VolumeControlPanel rootView;

  @NonNull
  public final ExternalVolumeControlView externalVolumeControl;

  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final Guideline thirdGuideline;

  @NonNull
  public final PrimaryVolumeControlView primaryVolumeControl;

  private VolumeControlPanelBinding(@NonNull VolumeControlPanel rootView,
      @NonNull ExternalVolumeControlView externalVolumeControl, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline, @NonNull Guideline thirdGuideline,
      @NonNull PrimaryVolumeControlView primaryVolumeControl) {
    this.rootView = rootView;
    this.externalVolumeControl = externalVolumeControl;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
    this.primaryVolumeControl = primaryVolumeControl;
  }

  @NonNull
  public static VolumeControlPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.external_volume_control;
      ExternalVolumeControlView externalVolumeControl = ViewBindings.findChildViewById(rootView, id);
      if (externalVolumeControl == null) {
        break missingId;
      }

      // The three guidelines are read in numeric order 1, 2, 3. If guideline_volume_2 and
      // guideline_volume_3 are both absent, id is R.id.guideline_volume_2 at the break, and that
      // name is reported.
      id = R.id.guideline_volume_1;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_volume_2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_volume_3;
      Guideline thirdGuideline = ViewBindings.findChildViewById(rootView, id);
      if (thirdGuideline == null) {
        break missingId;
      }

      // This control is looked up last even though it is the primary one, so it is reported
      // missing only when the other four children are present.
      id = R.id.primary_volume_control;
      PrimaryVolumeControlView primaryVolumeControl = ViewBindings.findChildViewById(rootView, id);
      if (primaryVolumeControl == null) {
        break missingId;
      }

      // The root is cast after all five lookups; a view that is not a VolumeControlPanel throws
      // ClassCastException here.
      return new VolumeControlPanelBinding((VolumeControlPanel) rootView, externalVolumeControl,
          firstGuideline, secondGuideline, thirdGuideline, primaryVolumeControl);
    }
    // getResourceName turns the stored int back into a readable package:id/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
