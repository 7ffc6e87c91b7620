/*
 * Binds a LinearLayout-rooted action bar layout that holds a single subtitles toggle. inflate
 * builds it detached and attaches it to a parent only when asked. bind throws a
 * NullPointerException naming subtitlesButton if that ID is absent.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.UntoggableCompoundButton;

public final class DeprecatedActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UntoggableCompoundButton subtitlesButton;

  private DeprecatedActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull UntoggableCompoundButton subtitlesButton) {
    this.rootView = rootView;
    this.subtitlesButton = subtitlesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeprecatedActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeprecatedActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if present, only provides layout params; attaching waits for the addView call so the
    // returned root is the bar itself.
    View root = inflater.inflate(R.layout._deprecated_action_bar, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeprecatedActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.subtitlesButton;
      UntoggableCompoundButton subtitlesButton = rootView.findViewById(id);
      if (subtitlesButton == null) {
        break missingId;
      }

      // Reached only when the toggle exists; a root that is not a LinearLayout throws
      // ClassCastException.
      return new DeprecatedActionBarBinding((LinearLayout) rootView, subtitlesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
