/*
 * Gives typed handles to the children of a frame-rate panel: bind looks up five child views by
 * resource ID in a fixed order, keeps them in public final fields, and keeps the root for getRoot.
 * The lookups stop at the first child that is absent, and that child's resource name goes into the
 * thrown exception. The root must be a FrameRatePanel, and it is cast only after every child has
 * been found.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate.CurrentFrameRateView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate.FrameRateModeView;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate.FrameRatePanel;
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView;

public final class FrameRatePanelBinding {
  @NonNull
  private final FrameRatePanel rootView;

  @NonNull
  public final CurrentFrameRateView frameRateView;

  @NonNull
  public final TCCTextView tccText;

  @NonNull
  public final FrameRateModeView modeView;

  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  private FrameRatePanelBinding(@NonNull FrameRatePanel rootView,
      @NonNull CurrentFrameRateView frameRateView, @NonNull TCCTextView tccText,
      @NonNull FrameRateModeView modeView, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline) {
    this.rootView = rootView;
    this.frameRateView = frameRateView;
    this.tccText = tccText;
    this.modeView = modeView;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
  }

  @NonNull
  public FrameRatePanel getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameRatePanelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      // The order of the lookups decides which ID is reported when several children are absent: if
      // frame_rate_view and mode_view are both missing, the message names frame_rate_view.
      id = R.id.frame_rate_view;
      CurrentFrameRateView frameRateView = ViewBindings.findChildViewById(rootView, id);
      if (frameRateView == null) {
        break missingId;
      }

      id = R.id.tcc_text;
      TCCTextView tccText = ViewBindings.findChildViewById(rootView, id);
      if (tccText == null) {
        break missingId;
      }

      id = R.id.mode_view;
      FrameRateModeView modeView = ViewBindings.findChildViewById(rootView, id);
      if (modeView == null) {
        break missingId;
      }

      id = R.id.guideline_frame_rate_1;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_frame_rate_2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      // A root that is not a FrameRatePanel fails here with ClassCastException, even though all
      // five children were found.
      return new FrameRatePanelBinding((FrameRatePanel) rootView, frameRateView, tccText, modeView,
          firstGuideline, secondGuideline);
    }
    // This line is reached only through a break. getResourceName turns the int ID into a full
    // package:type/entry name, for example one ending in id/tcc_text when that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
