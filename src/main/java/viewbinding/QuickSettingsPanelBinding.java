/*
 * Binds a QuickSettingsPanel to its page indicator and its ViewPager2. bind looks up indicator and
 * then vp_qs_view, and names the first absent one in a NullPointerException.
 * SystemSetViewBinding.bind calls it for its panel_system_set child.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.QuickSettingsPanel;
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.ViewPagerIndicator;

public final class QuickSettingsPanelBinding {
  @NonNull
  private final QuickSettingsPanel rootView;

  @NonNull
  public final ViewPagerIndicator indicator;

  @NonNull
  public final ViewPager2 pager;

  private QuickSettingsPanelBinding(@NonNull QuickSettingsPanel rootView,
      @NonNull ViewPagerIndicator indicator, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.pager = pager;
  }

  @NonNull
  public static QuickSettingsPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.indicator;
      ViewPagerIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // If indicator and vp_qs_view are both absent, only indicator is reported, because the
      // earlier break skips this lookup.
      id = R.id.vp_qs_view;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Both children are found before the root is cast; a root that is not a QuickSettingsPanel
      // throws ClassCastException here.
      return new QuickSettingsPanelBinding((QuickSettingsPanel) rootView, indicator, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
