/*
 * Binds a ConstraintLayout that holds hardware readouts. bind finds five children by ID and passes
 * the last one, hardware_view, to HardwareInfoDisplayBinding.bind, so the ring views come back as
 * one nested binding. A missing child stops the lookups and becomes a NullPointerException that
 * names its resource. A failure inside the nested bind throws from that bind instead, naming the
 * inner ID.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component.CpuTempInfoComponent;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component.FanInfoComponent;

public final class HardwareComponentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CpuTempInfoComponent cpuTempInfo;

  @NonNull
  public final FanInfoComponent fanInfo;

  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final HardwareInfoDisplayBinding hardwareRings;

  private HardwareComponentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CpuTempInfoComponent cpuTempInfo, @NonNull FanInfoComponent fanInfo,
      @NonNull Guideline firstGuideline, @NonNull Guideline secondGuideline,
      @NonNull HardwareInfoDisplayBinding hardwareRings) {
    this.rootView = rootView;
    this.cpuTempInfo = cpuTempInfo;
    this.fanInfo = fanInfo;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.hardwareRings = hardwareRings;
  }

  @NonNull
  public static HardwareComponentsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.cpu_temp_info;
      CpuTempInfoComponent cpuTempInfo = ViewBindings.findChildViewById(rootView, id);
      if (cpuTempInfo == null) {
        break missingId;
      }

      id = R.id.fan_info;
      FanInfoComponent fanInfo = ViewBindings.findChildViewById(rootView, id);
      if (fanInfo == null) {
        break missingId;
      }

      id = R.id.guideline_hardware_1;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_hardware_2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      id = R.id.hardware_view;
      // This child is looked up as a plain View because only its inner children are kept;
      // HardwareInfoDisplayBinding.bind casts it and resolves them.
      View hardwareView = ViewBindings.findChildViewById(rootView, id);
      if (hardwareView == null) {
        break missingId;
      }
      // The nested bind runs before the constructor and does not return through the missingId
      // label, so an absent ring view throws with the ring's own ID, not with hardware_view.
      HardwareInfoDisplayBinding hardwareRings = HardwareInfoDisplayBinding.bind(hardwareView);

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException after all
      // children and the nested binding have resolved.
      return new HardwareComponentsBinding((ConstraintLayout) rootView, cpuTempInfo, fanInfo,
          firstGuideline, secondGuideline, hardwareRings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
