/*
 * Binding for the launch_screen layout. Its only bound view is the FrameLayout root, so bind wraps
 * the root without any child lookups.
 */
package de.renmezo.magellannative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.magellannative.R;

public final class LaunchScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LaunchScreenBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchScreenBinding bind(@NonNull View rootView) {
    // An explicit check despite the annotation. The cast below throws ClassCastException if the
    // root is not a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LaunchScreenBinding((FrameLayout) rootView);
  }
}
