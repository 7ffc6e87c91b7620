/*
 * Holds references to the six ad overlay controls: fullscreen and info buttons, three labels and
 * the mute toggle. inflate attaches the ad UI layout to the caller's parent and binds against that
 * parent, which becomes the root. bind checks the views in a fixed order and throws a
 * NullPointerException naming the first missing resource ID, so it never returns a partly filled
 * binding.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.UntoggableCompoundButton;

import java.util.Objects;

public final class AdUiViewBinding implements ViewBinding {
  /**
   * The view passed to bind; after inflate this is the caller's parent, so getRoot returns a
   * container this binding did not create.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FullscreenButton adFullscreenButton;

  @NonNull
  public final ImageButton adInfoButton;

  @NonNull
  public final TextView adNumberInRollLabel;

  @NonNull
  public final TextView adPlayingLabel;

  @NonNull
  public final TextView adRemainingDurationLabel;

  @NonNull
  public final UntoggableCompoundButton muteButton;

  private AdUiViewBinding(@NonNull View rootView, @NonNull FullscreenButton adFullscreenButton,
      @NonNull ImageButton adInfoButton, @NonNull TextView adNumberInRollLabel,
      @NonNull TextView adPlayingLabel, @NonNull TextView adRemainingDurationLabel,
      @NonNull UntoggableCompoundButton muteButton) {
    this.rootView = rootView;
    this.adFullscreenButton = adFullscreenButton;
    this.adInfoButton = adInfoButton;
    this.adNumberInRollLabel = adNumberInRollLabel;
    this.adPlayingLabel = adPlayingLabel;
    this.adRemainingDurationLabel = adRemainingDurationLabel;
    this.muteButton = muteButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent stops here with NullPointerException("parent"), since without it there is
    // nothing to inflate into or return as the root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.ad_ui_view, parent);
    // Searches all of parent's tree, not only the views just inflated.
    return bind(parent);
  }

  @NonNull
  public static AdUiViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // Checks run in this order with adFullscreenButton first, so when several views are missing
      // only the earliest is reported.
      id = R.id.adFullscreenButton;
      FullscreenButton adFullscreenButton = rootView.findViewById(id);
      if (adFullscreenButton == null) {
        break missingId;
      }

      id = R.id.adInfoButton;
      ImageButton adInfoButton = rootView.findViewById(id);
      if (adInfoButton == null) {
        break missingId;
      }

      id = R.id.adNumberInRollLabel;
      TextView adNumberInRollLabel = rootView.findViewById(id);
      if (adNumberInRollLabel == null) {
        break missingId;
      }

      id = R.id.adPlayingLabel;
      TextView adPlayingLabel = rootView.findViewById(id);
      if (adPlayingLabel == null) {
        break missingId;
      }

      id = R.id.adRemainingDurationLabel;
      TextView adRemainingDurationLabel = rootView.findViewById(id);
      if (adRemainingDurationLabel == null) {
        break missingId;
      }

      id = R.id.muteButton;
      UntoggableCompoundButton muteButton = rootView.findViewById(id);
      if (muteButton == null) {
        break missingId;
      }

      return new AdUiViewBinding(rootView, adFullscreenButton, adInfoButton, adNumberInRollLabel,
          adPlayingLabel, adRemainingDurationLabel, muteButton);
    }
    // Turns the stored int into a readable name of the form package:id/muteButton when muteButton
    // is the one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
