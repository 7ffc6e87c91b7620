/*
 * Typed holder for the views of the control_view layout: a ConstraintLayout root with text labels,
 * image buttons for playback, casting and skipping, eight guidelines and a loading indicator.
 * inflate builds the layout and passes it to bind. bind looks up 19 children by id and creates the
 * holder only when every lookup succeeds; otherwise it throws with the missing view's resource
 * name. Callers read the public final fields instead of calling findViewById again, and use
 * getRoot to add the tree to the screen.
 */
package de.renmezo.magellannative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import de.renmezo.magellannative.R;

public final class ControlViewBinding implements ViewBinding {
  /**
   * This is the same object as controlsViewBackground, because bind passes rootView for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adInfo;

  @NonNull
  public final TextView adInfoButton;

  /**
   * This view is not looked up by id. It is the root cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout controlsViewBackground;

  @NonNull
  public final ImageButton controlsViewChromecastButton;

  @NonNull
  public final TextView controlsViewClipName;

  @NonNull
  public final TextView controlsViewFormatName;

  @NonNull
  public final ImageButton controlsViewPlayPauseButton;

  @NonNull
  public final ImageButton controlsViewSkipBack10secButton;

  @NonNull
  public final ImageButton controlsViewSkipBackButton;

  @NonNull
  public final ImageButton controlsViewSkipForward10secButton;

  @NonNull
  public final ImageButton controlsViewSkipForwardButton;

  /**
   * Guidelines are required like the other children. A layout without any one of them fails in
   * bind.
   */
  @NonNull
  public final Guideline guidelineBottomMargin;

  @NonNull
  public final Guideline guidelineLeftMargin;

  @NonNull
  public final Guideline guidelineRightMargin;

  @NonNull
  public final Guideline guidelineSkip10secBackStart;

  @NonNull
  public final Guideline guidelineSkip10secForwardStart;

  @NonNull
  public final Guideline guidelineSkipBackStart;

  @NonNull
  public final Guideline guidelineSkipForwardStart;

  @NonNull
  public final Guideline guidelineTopMargin;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * The constructor is private, so instances come only from bind, which has checked that every
   * argument is non-null.
   */
  private ControlViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adInfo,
      @NonNull TextView adInfoButton, @NonNull ConstraintLayout controlsViewBackground,
      @NonNull ImageButton controlsViewChromecastButton, @NonNull TextView controlsViewClipName,
      @NonNull TextView controlsViewFormatName, @NonNull ImageButton controlsViewPlayPauseButton,
      @NonNull ImageButton controlsViewSkipBack10secButton, @NonNull ImageButton controlsViewSkipBackButton,
      @NonNull ImageButton controlsViewSkipForward10secButton,
      @NonNull ImageButton controlsViewSkipForwardButton, @NonNull Guideline guidelineBottomMargin,
      @NonNull Guideline guidelineLeftMargin, @NonNull Guideline guidelineRightMargin,
      @NonNull Guideline guidelineSkip10secBackStart,
      @NonNull Guideline guidelineSkip10secForwardStart, @NonNull Guideline guidelineSkipBackStart,
      @NonNull Guideline guidelineSkipForwardStart, @NonNull Guideline guidelineTopMargin,
      @NonNull ProgressBar loadingIndicator) {
    this.rootView = rootView;
    this.adInfo = adInfo;
    this.adInfoButton = adInfoButton;
    this.controlsViewBackground = controlsViewBackground;
    this.controlsViewChromecastButton = controlsViewChromecastButton;
    this.controlsViewClipName = controlsViewClipName;
    this.controlsViewFormatName = controlsViewFormatName;
    this.controlsViewPlayPauseButton = controlsViewPlayPauseButton;
    this.controlsViewSkipBack10secButton = controlsViewSkipBack10secButton;
    this.controlsViewSkipBackButton = controlsViewSkipBackButton;
    this.controlsViewSkipForward10secButton = controlsViewSkipForward10secButton;
    this.controlsViewSkipForwardButton = controlsViewSkipForwardButton;
    this.guidelineBottomMargin = guidelineBottomMargin;
    this.guidelineLeftMargin = guidelineLeftMargin;
    this.guidelineRightMargin = guidelineRightMargin;
    this.guidelineSkip10secBackStart = guidelineSkip10secBackStart;
    this.guidelineSkip10secForwardStart = guidelineSkip10secForwardStart;
    this.guidelineSkipBackStart = guidelineSkipBackStart;
    this.guidelineSkipForwardStart = guidelineSkipForwardStart;
    this.guidelineTopMargin = guidelineTopMargin;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to resolve layout params; attaching is done below. When
    // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlViewBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so that the failure path can name the view that was missing.
    int id;
    // Any break leaves this labeled block, skips the return and falls through to the throw. For
    // example, if controls_view_clip_name is absent, id still holds that id when the break runs,
    // and the message names it.
    missingId: {
      id = R.id.ad_info;
      // findViewById searches the whole subtree under rootView, not only its direct children.
      TextView adInfo = rootView.findViewById(id);
      if (adInfo == null) {
        break missingId;
      }

      id = R.id.ad_info_button;
      TextView adInfoButton = rootView.findViewById(id);
      if (adInfoButton == null) {
        break missingId;
      }

      ConstraintLayout controlsViewBackground = (ConstraintLayout) rootView;

      id = R.id.controls_view_chromecast_button;
      ImageButton controlsViewChromecastButton = rootView.findViewById(id);
      if (controlsViewChromecastButton == null) {
        break missingId;
      }

      id = R.id.controls_view_clip_name;
      TextView controlsViewClipName = rootView.findViewById(id);
      if (controlsViewClipName == null) {
        break missingId;
      }

      id = R.id.controls_view_format_name;
      TextView controlsViewFormatName = rootView.findViewById(id);
      if (controlsViewFormatName == null) {
        break missingId;
      }

      id = R.id.controls_view_play_pause_button;
      ImageButton controlsViewPlayPauseButton = rootView.findViewById(id);
      if (controlsViewPlayPauseButton == null) {
        break missingId;
      }

      id = R.id.controls_view_skip_back_10sec_button;
      ImageButton controlsViewSkipBack10secButton = rootView.findViewById(id);
      if (controlsViewSkipBack10secButton == null) {
        break missingId;
      }

      id = R.id.controls_view_skip_back_button;
      ImageButton controlsViewSkipBackButton = rootView.findViewById(id);
      if (controlsViewSkipBackButton == null) {
        break missingId;
      }

      id = R.id.controls_view_skip_forward_10sec_button;
      ImageButton controlsViewSkipForward10secButton = rootView.findViewById(id);
      if (controlsViewSkipForward10secButton == null) {
        break missingId;
      }

      id = R.id.controls_view_skip_forward_button;
      ImageButton controlsViewSkipForwardButton = rootView.findViewById(id);
      if (controlsViewSkipForwardButton == null) {
        break missingId;
      }

      id = R.id.guideline_bottom_margin;
      Guideline guidelineBottomMargin = rootView.findViewById(id);
      if (guidelineBottomMargin == null) {
        break missingId;
      }

      id = R.id.guideline_left_margin;
      Guideline guidelineLeftMargin = rootView.findViewById(id);
      if (guidelineLeftMargin == null) {
        break missingId;
      }

      id = R.id.guideline_right_margin;
      Guideline guidelineRightMargin = rootView.findViewById(id);
      if (guidelineRightMargin == null) {
        break missingId;
      }

      id = R.id.guideline_skip_10sec_back_start;
      Guideline guidelineSkip10secBackStart = rootView.findViewById(id);
      if (guidelineSkip10secBackStart == null) {
        break missingId;
      }

      id = R.id.guideline_skip_10sec_forward_start;
      Guideline guidelineSkip10secForwardStart = rootView.findViewById(id);
      if (guidelineSkip10secForwardStart == null) {
        break missingId;
      }

      id = R.id.guideline_skip_back_start;
      Guideline guidelineSkipBackStart = rootView.findViewById(id);
      if (guidelineSkipBackStart == null) {
        break missingId;
      }

      id = R.id.guideline_skip_forward_start;
      Guideline guidelineSkipForwardStart = rootView.findViewById(id);
      if (guidelineSkipForwardStart == null) {
        break missingId;
      }

      id = R.id.guideline_top_margin;
      Guideline guidelineTopMargin = rootView.findViewById(id);
      if (guidelineTopMargin == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Reached only when all 19 lookups returned non-null views.
      return new ControlViewBinding((ConstraintLayout) rootView, adInfo, adInfoButton,
          controlsViewBackground, controlsViewChromecastButton, controlsViewClipName,
          controlsViewFormatName, controlsViewPlayPauseButton, controlsViewSkipBack10secButton,
          controlsViewSkipBackButton, controlsViewSkipForward10secButton,
          controlsViewSkipForwardButton, guidelineBottomMargin, guidelineLeftMargin,
          guidelineRightMargin, guidelineSkip10secBackStart, guidelineSkip10secForwardStart,
          guidelineSkipBackStart, guidelineSkipForwardStart, guidelineTopMargin, loadingIndicator);
    }
    // getResourceName returns the full "package:type/entry" form of the id, so the message
    // identifies the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
