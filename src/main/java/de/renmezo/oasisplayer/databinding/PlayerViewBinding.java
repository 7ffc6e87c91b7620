/*
 * Binds four views of the player_view layout: a content FrameLayout, a subtitle FrameLayout, an
 * OasisPlayerSurfaceView and an OasisAspectRatioFrameLayout. inflate adds the layout's views into
 * a non-null parent and binds that parent as the root. The snake_case ids such as
 * R.id.surface_view are mapped to camelCase fields. A missing id stops construction with an
 * exception that carries its resource name.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.video.OasisPlayerSurfaceView;
import de.renmezo.oasisplayer.widget.video.layout.OasisAspectRatioFrameLayout;

import java.util.Objects;

/**
 * The only way to get an instance is bind, so all four fields are non-null whenever an instance
 * exists.
 */
public final class PlayerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout playerViewContentContainer;

  @NonNull
  public final FrameLayout subtitleContainer;

  @NonNull
  public final OasisPlayerSurfaceView surfaceView;

  @NonNull
  public final OasisAspectRatioFrameLayout videoContainer;

  private PlayerViewBinding(@NonNull View rootView,
                            @NonNull FrameLayout playerViewContentContainer,
                            @NonNull FrameLayout subtitleContainer,
                            @NonNull OasisPlayerSurfaceView surfaceView,
                            @NonNull OasisAspectRatioFrameLayout videoContainer) {
    this.rootView = rootView;
    this.playerViewContentContainer = playerViewContentContainer;
    this.subtitleContainer = subtitleContainer;
    this.surfaceView = surfaceView;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated into parent and attached to it. The returned binding's root is the
   * caller's parent, not a separate view.
   */
  @NonNull
  public static PlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent must be non-null because it receives the inflated views and is then searched.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.player_view, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerViewBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // The ids are tried in this order: content container, subtitle container, surface, video
    // container. When several are absent, the earliest in this order is the one reported.
    missingId: {
      id = R.id.player_view_content_container;
      FrameLayout playerViewContentContainer = rootView.findViewById(id);
      if (playerViewContentContainer == null) {
        break missingId;
      }

      id = R.id.subtitle_container;
      FrameLayout subtitleContainer = rootView.findViewById(id);
      if (subtitleContainer == null) {
        break missingId;
      }

      id = R.id.surface_view;
      OasisPlayerSurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.video_container;
      OasisAspectRatioFrameLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      // This point is reached only when all four lookups succeeded. rootView is passed as it was
      // given, with no cast.
      return new PlayerViewBinding(rootView, playerViewContentContainer, subtitleContainer,
          surfaceView, videoContainer);
    }
    // The exception text includes the failed id's resource name, taken from the Resources of the
    // root view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
