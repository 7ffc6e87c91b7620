/*
 * Binds the debug overlay: a FrameLayout root holding a text view, a close button, an inner
 * container and a skip-ad button. The inflate overloads build the overlay detached, add it to a
 * parent only on request, and pass it to bind. bind finds the four children by ID in a fixed order
 * and throws a NullPointerException naming the first one missing.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

public final class DebugViewBinding implements ViewBinding {
  /**
   * The overlay's own FrameLayout, distinct from debugViewContainer, which is a child found by ID.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final Button debugViewCloseButton;

  @NonNull
  public final FrameLayout debugViewContainer;

  @NonNull
  public final Button skipAdButton;

  private DebugViewBinding(@NonNull FrameLayout rootView, @NonNull TextView debugText,
      @NonNull Button debugViewCloseButton, @NonNull FrameLayout debugViewContainer,
      @NonNull Button skipAdButton) {
    this.rootView = rootView;
    this.debugText = debugText;
    this.debugViewCloseButton = debugViewCloseButton;
    this.debugViewContainer = debugViewContainer;
    this.skipAdButton = skipAdButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the overlay unattached and without parent layout params; the caller must add getRoot
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root pointing at the overlay, whereas inflating with attach set to
    // true would return parent instead.
    View root = inflater.inflate(R.layout.debug_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.debugText;
      TextView debugText = rootView.findViewById(id);
      if (debugText == null) {
        break missingId;
      }

      id = R.id.debugViewCloseButton;
      Button debugViewCloseButton = rootView.findViewById(id);
      if (debugViewCloseButton == null) {
        break missingId;
      }

      id = R.id.debugViewContainer;
      FrameLayout debugViewContainer = rootView.findViewById(id);
      if (debugViewContainer == null) {
        break missingId;
      }

      id = R.id.skipAdButton;
      Button skipAdButton = rootView.findViewById(id);
      if (skipAdButton == null) {
        break missingId;
      }

      // The cast happens last, so a missing child is reported before a wrong root type would raise
      // ClassCastException.
      return new DebugViewBinding((FrameLayout) rootView, debugText, debugViewCloseButton,
          debugViewContainer, skipAdButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
