/*
 * Binds a HardwareInfoDisplayView to its four ring views. bind resolves cpu_ring, gpu_ring,
 * pwr_ring and ram_ring by ID in that order, and the constructor keeps them in public final
 * fields. HardwareComponentsBinding.bind calls this bind and stores the result as hardwareRings.
 * Any absent ring ends the lookups and is reported by resource name in a NullPointerException.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.HardwareInfoDisplayView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.CpuRingView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.GpuRingView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.PwrRingView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.RamRingView;

public final class HardwareInfoDisplayBinding {
  @NonNull
  private final HardwareInfoDisplayView rootView;

  @NonNull
  public final CpuRingView cpuRing;

  @NonNull
  public final GpuRingView gpuRing;

  @NonNull
  public final PwrRingView pwrRing;

  @NonNull
  public final RamRingView ramRing;

  private HardwareInfoDisplayBinding(@NonNull HardwareInfoDisplayView rootView,
      @NonNull CpuRingView cpuRing, @NonNull GpuRingView gpuRing, @NonNull PwrRingView pwrRing,
      @NonNull RamRingView ramRing) {
    this.rootView = rootView;
    this.cpuRing = cpuRing;
    this.gpuRing = gpuRing;
    this.pwrRing = pwrRing;
    this.ramRing = ramRing;
  }

  @NonNull
  public static HardwareInfoDisplayBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      // Example: with pwr_ring absent, id still holds R.id.pwr_ring at the break, ram_ring is
      // never searched, and the message names pwr_ring.
      id = R.id.cpu_ring;
      CpuRingView cpuRing = ViewBindings.findChildViewById(rootView, id);
      if (cpuRing == null) {
        break missingId;
      }

      id = R.id.gpu_ring;
      GpuRingView gpuRing = ViewBindings.findChildViewById(rootView, id);
      if (gpuRing == null) {
        break missingId;
      }

      id = R.id.pwr_ring;
      PwrRingView pwrRing = ViewBindings.findChildViewById(rootView, id);
      if (pwrRing == null) {
        break missingId;
      }

      id = R.id.ram_ring;
      RamRingView ramRing = ViewBindings.findChildViewById(rootView, id);
      if (ramRing == null) {
        break missingId;
      }

      // The view passed in must be a HardwareInfoDisplayView; otherwise this cast throws
      // ClassCastException even when all four rings were found.
      return new HardwareInfoDisplayBinding((HardwareInfoDisplayView) rootView, cpuRing, gpuRing,
          pwrRing, ramRing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
