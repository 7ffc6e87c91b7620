/*
 * Binds a LinearLayout-rooted seek bar row: a marker seek bar with position and duration labels.
 * The inflate overloads build the row detached, optionally attach it, and call bind. bind finds
 * three children by ID and throws a NullPointerException naming the first missing one.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.MarkerSeekBar;

public final class DeprecatedSeekBarViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MarkerSeekBar seekbar;

  /**
   * Always the same object as rootView; it is the root itself, not a separate child.
   */
  @NonNull
  public final LinearLayout timelineGroup;

  @NonNull
  public final TextView videoDurationText;

  @NonNull
  public final TextView videoPositionText;

  private DeprecatedSeekBarViewBinding(@NonNull LinearLayout rootView,
      @NonNull MarkerSeekBar seekbar, @NonNull LinearLayout timelineGroup,
      @NonNull TextView videoDurationText, @NonNull TextView videoPositionText) {
    this.rootView = rootView;
    this.seekbar = seekbar;
    this.timelineGroup = timelineGroup;
    this.videoDurationText = videoDurationText;
    this.videoPositionText = videoPositionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeprecatedSeekBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeprecatedSeekBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the returned root stays the row itself.
    View root = inflater.inflate(R.layout._deprecated_seek_bar_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeprecatedSeekBarViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.seekbar;
      MarkerSeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it can never be reported missing and id is not
      // updated here. If the root is not a LinearLayout, the cast throws ClassCastException before
      // the remaining checks run.
      LinearLayout timelineGroup = (LinearLayout) rootView;

      id = R.id.videoDurationText;
      TextView videoDurationText = rootView.findViewById(id);
      if (videoDurationText == null) {
        break missingId;
      }

      // Example: if videoDurationText is found but videoPositionText is not, id now holds
      // R.id.videoPositionText and the message names it.
      id = R.id.videoPositionText;
      TextView videoPositionText = rootView.findViewById(id);
      if (videoPositionText == null) {
        break missingId;
      }

      return new DeprecatedSeekBarViewBinding((LinearLayout) rootView, seekbar, timelineGroup,
          videoDurationText, videoPositionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
