/*
 * Binds a FrameLayout-rooted player UI layout holding an ad info view, its container, a loading
 * spinner and a UI container. The inflate overloads create the layout detached, optionally add it
 * to a parent, and call bind. bind resolves the four children by ID and throws a
 * NullPointerException naming the first absent one.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.AdUiView;

public final class DeprecatedOasisUiViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * adInfo and adInfoContainer are looked up separately; bind does not check that adInfo sits
   * inside adInfoContainer.
   */
  @NonNull
  public final AdUiView adInfo;

  @NonNull
  public final FrameLayout adInfoContainer;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final FrameLayout uiContainer;

  private DeprecatedOasisUiViewBinding(@NonNull FrameLayout rootView, @NonNull AdUiView adInfo,
      @NonNull FrameLayout adInfoContainer, @NonNull ProgressBar loadingView,
      @NonNull FrameLayout uiContainer) {
    this.rootView = rootView;
    this.adInfo = adInfo;
    this.adInfoContainer = adInfoContainer;
    this.loadingView = loadingView;
    this.uiContainer = uiContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeprecatedOasisUiViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeprecatedOasisUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false keeps root as the layout's FrameLayout rather than parent; attaching
    // happens below only on request.
    View root = inflater.inflate(R.layout._deprecated_oasis_ui_view_, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeprecatedOasisUiViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adInfo;
      AdUiView adInfo = rootView.findViewById(id);
      if (adInfo == null) {
        break missingId;
      }

      id = R.id.adInfoContainer;
      FrameLayout adInfoContainer = rootView.findViewById(id);
      if (adInfoContainer == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // The resource ID is ui_container while the field is uiContainer, so a missing view is
      // reported under the name ui_container.
      id = R.id.ui_container;
      FrameLayout uiContainer = rootView.findViewById(id);
      if (uiContainer == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed; a root that is not a FrameLayout raises
      // ClassCastException.
      return new DeprecatedOasisUiViewBinding((FrameLayout) rootView, adInfo, adInfoContainer,
          loadingView, uiContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
