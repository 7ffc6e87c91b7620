/*
 * Wraps the root of the loading_view layout in a binding that holds no child views. inflate adds
 * the layout into a non-null parent and binds that parent.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

import java.util.Objects;

public final class LoadingViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LoadingViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.loading_view, parent);
    return bind(parent);
  }

  /**
   * No lookups run here, so nothing else would reject a null root.
   */
  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this explicit check is what fails on null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LoadingViewBinding((View) rootView);
  }
}
