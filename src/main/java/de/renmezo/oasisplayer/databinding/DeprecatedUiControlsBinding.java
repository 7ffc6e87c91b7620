/*
 * Gives typed access to five child views of the _deprecated_ui_controls layout: an ActionBarView,
 * a PlayPauseView, two ImageButtons and a TextView. inflate adds the layout's views into a
 * caller-supplied parent and then binds that parent, so the parent becomes the binding's root.
 * bind can also be called directly on an existing tree, and it builds an instance only when every
 * lookup succeeds.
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
import de.renmezo.oasisplayer.oasisui.ActionBarView;
import de.renmezo.oasisplayer.widget.control.PlayPauseView;

import java.util.Objects;

/**
 * The constructor is private, so every instance comes from bind, and all its fields are final and
 * set once there.
 */
public final class DeprecatedUiControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ActionBarView actionBar;

  @NonNull
  public final PlayPauseView playPauseView;

  @NonNull
  public final ImageButton playlistNext;

  @NonNull
  public final ImageButton playlistPrev;

  @NonNull
  public final TextView titleText;

  private DeprecatedUiControlsBinding(@NonNull View rootView, @NonNull ActionBarView actionBar,
                                      @NonNull PlayPauseView playPauseView,
                                      @NonNull ImageButton playlistNext,
                                      @NonNull ImageButton playlistPrev,
                                      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.playPauseView = playPauseView;
    this.playlistNext = playlistNext;
    this.playlistPrev = playlistPrev;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * LayoutInflater.inflate with a non-null root attaches the inflated views to parent. That is why
   * bind searches parent itself, and why getRoot later returns the caller's parent rather than a
   * new view.
   */
  @NonNull
  public static DeprecatedUiControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The null check comes first because parent is both the inflation target and the search root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout._deprecated_ui_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static DeprecatedUiControlsBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // Lookups run in declaration order, and id keeps the last one tried. If titleText is absent,
    // for example, id still equals R.id.titleText when control leaves the block.
    missingId: {
      id = R.id.actionBar;
      ActionBarView actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.playPauseView;
      PlayPauseView playPauseView = rootView.findViewById(id);
      if (playPauseView == null) {
        break missingId;
      }

      id = R.id.playlistNext;
      ImageButton playlistNext = rootView.findViewById(id);
      if (playlistNext == null) {
        break missingId;
      }

      id = R.id.playlistPrev;
      ImageButton playlistPrev = rootView.findViewById(id);
      if (playlistPrev == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new DeprecatedUiControlsBinding((View) rootView, actionBar, playPauseView,
          playlistNext, playlistPrev, titleText);
    }
    // getResourceName returns the full package:type/entry name, so the message names the failed id
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
