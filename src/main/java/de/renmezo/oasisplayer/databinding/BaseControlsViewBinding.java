/*
 * Gives typed access to the six base player controls: close button, info and title labels, loading
 * spinner, and the play/pause view with its container. inflate adds the layout's views to the
 * caller's parent and binds on that parent, which becomes the root returned by getRoot. bind
 * resolves each view by ID in order and throws at the first gap, so all six fields are set
 * whenever a binding exists.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.PlayPauseView;

import java.util.Objects;

public final class BaseControlsViewBinding implements ViewBinding {
  /**
   * Not looked up by ID; it is whatever view bind received, which is the parent on the inflate
   * path.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * playPauseContainer and playPauseView are found independently by ID; bind does not check that
   * one sits inside the other.
   */
  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final PlayPauseView playPauseView;

  @NonNull
  public final TextView titleText;

  private BaseControlsViewBinding(@NonNull View rootView, @NonNull AppCompatImageView closeButton,
      @NonNull TextView infoLabel, @NonNull ProgressBar loadingSpinner,
      @NonNull FrameLayout playPauseContainer, @NonNull PlayPauseView playPauseView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.infoLabel = infoLabel;
    this.loadingSpinner = loadingSpinner;
    this.playPauseContainer = playPauseContainer;
    this.playPauseView = playPauseView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseControlsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Must come before inflation, since the parent is both the inflate target and the root; null
    // fails with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.base_controls_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BaseControlsViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.closeButton;
      AppCompatImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = rootView.findViewById(id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.playPauseContainer;
      FrameLayout playPauseContainer = rootView.findViewById(id);
      if (playPauseContainer == null) {
        break missingId;
      }

      // A missing playPauseView is reported only after closeButton, infoLabel, loadingSpinner and
      // playPauseContainer were all found, because each earlier gap breaks out first.
      id = R.id.playPauseView;
      PlayPauseView playPauseView = rootView.findViewById(id);
      if (playPauseView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new BaseControlsViewBinding(rootView, closeButton, infoLabel, loadingSpinner,
          playPauseContainer, playPauseView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
