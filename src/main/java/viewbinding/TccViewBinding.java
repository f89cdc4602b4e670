/*
 * Creates or binds the view_tcc layout. inflate builds it, and bind resolves a MainView, a
 * NavigationBar and a status-bar view by ID, binding the last one through StatusBarPanelBinding.
 * getRoot returns the root as a TccView, and each child is exposed through a public final field.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.elrotec.dualscreen.assistant.R;
import com.elrotec.dualscreen.assistant.views.TccView;
import com.elrotec.dualscreen.assistant.views.mainpanel.MainView;
import com.elrotec.dualscreen.assistant.views.navigationbar.NavigationBar;

public final class TccViewBinding {
  @NonNull
  private final TccView rootView;

  @NonNull
  public final MainView mainView;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final StatusBarPanelBinding statusBar;

  private TccViewBinding(@NonNull TccView rootView, @NonNull MainView mainView,
      @NonNull NavigationBar navigationBar, @NonNull StatusBarPanelBinding statusBar) {
    this.rootView = rootView;
    this.mainView = mainView;
    this.navigationBar = navigationBar;
    this.statusBar = statusBar;
  }

  @NonNull
  public TccView getRoot() {
    return rootView;
  }

  @NonNull
  public static TccViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is neither given container layout parameters nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TccViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is passed as false so that the layout root, not parent, is returned; the root
    // is added below only on request. A null parent combined with true throws at addView.
    View root = inflater.inflate(R.layout.view_tcc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TccViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.main_view;
      MainView mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      // The status bar is checked last, so a missing main_view or navigation_bar would be reported
      // instead.
      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      // The status bar has no children of its own to look up, so this nested bind only casts the
      // view to StatusBarPanel.
      StatusBarPanelBinding statusBarBinding = StatusBarPanelBinding.bind(statusBar);

      // This cast throws ClassCastException if rootView is not a TccView.
      return new TccViewBinding((TccView) rootView, mainView, navigationBar, statusBarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
