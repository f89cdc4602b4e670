/*
 * Creates or binds the system-settings layout. inflate builds panel_system_set_layout, and bind
 * walks its root: it binds three sub-panels through FrameRatePanelBinding,
 * HardwareComponentsBinding and QuickSettingsPanelBinding, and looks up two guidelines between
 * them. Through HardwareComponentsBinding's hardwareRings, the resulting binding tree reaches down
 * to the ring views. Lookups stop at the first absent ID, and a failure inside a nested bind
 * throws from that bind with the inner ID.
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
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.SystemSetView;

public final class SystemSetViewBinding {
  @NonNull
  private final SystemSetView rootView;

  @NonNull
  public final FrameRatePanelBinding frameRate;

  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final HardwareComponentsBinding hardwareComponents;

  @NonNull
  public final QuickSettingsPanelBinding quickSettings;

  private SystemSetViewBinding(@NonNull SystemSetView rootView,
      @NonNull FrameRatePanelBinding frameRate, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline, @NonNull HardwareComponentsBinding hardwareComponents,
      @NonNull QuickSettingsPanelBinding quickSettings) {
    this.rootView = rootView;
    this.frameRate = frameRate;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.hardwareComponents = hardwareComponents;
    this.quickSettings = quickSettings;
  }

  @NonNull
  public SystemSetView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemSetViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root takes no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemSetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than parent, so parent only
    // supplies layout parameters. If attachToParent is true and parent is null, addView throws
    // NullPointerException; a bind that fails after addView leaves the view attached.
    View root = inflater.inflate(R.layout.panel_system_set_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemSetViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.frame_rate;
      View frameRate = ViewBindings.findChildViewById(rootView, id);
      if (frameRate == null) {
        break missingId;
      }
      // The frame-rate panel is bound at once, so a child missing inside it is reported before the
      // guidelines and the later panels are looked up.
      FrameRatePanelBinding frameRateBinding = FrameRatePanelBinding.bind(frameRate);

      id = R.id.guideline_system_set_1;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_system_set_2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      id = R.id.hardware_components;
      View hardwareComponents = ViewBindings.findChildViewById(rootView, id);
      if (hardwareComponents == null) {
        break missingId;
      }
      HardwareComponentsBinding hardwareComponentsBinding = HardwareComponentsBinding.bind(hardwareComponents);

      // The quick-settings panel is found under the ID panel_system_set, and its binding is built
      // right after the lookup.
      id = R.id.panel_system_set;
      View quickSettings = ViewBindings.findChildViewById(rootView, id);
      if (quickSettings == null) {
        break missingId;
      }
      QuickSettingsPanelBinding quickSettingsBinding = QuickSettingsPanelBinding.bind(quickSettings);

      // The root is cast only after every sub-binding has succeeded; a root that is not a
      // SystemSetView throws ClassCastException here.
      return new SystemSetViewBinding((SystemSetView) rootView, frameRateBinding, firstGuideline,
          secondGuideline, hardwareComponentsBinding, quickSettingsBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
