/*
 * Holds typed references to the five action bar controls, whose layout is inflated straight into a
 * caller's container. inflate adds the layout's views to the given parent and passes that parent
 * to bind, so the parent becomes the binding's root and every lookup searches its whole tree. bind
 * resolves the views in a fixed order and throws on the first one it cannot find, so a constructed
 * binding holds all five references.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.UntoggableCompoundButton;

import java.util.Objects;

public final class ActionBarBinding implements ViewBinding {
  /**
   * Returned by getRoot; after inflate this is the caller's parent, not a view created from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton adInfoPlaceholder;

  @NonNull
  public final MediaRouteButton chromecastButton;

  @NonNull
  public final ImageButton playlistButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final UntoggableCompoundButton subtitlesButton;

  private ActionBarBinding(@NonNull View rootView, @NonNull ImageButton adInfoPlaceholder,
      @NonNull MediaRouteButton chromecastButton, @NonNull ImageButton playlistButton,
      @NonNull ImageButton shareButton, @NonNull UntoggableCompoundButton subtitlesButton) {
    this.rootView = rootView;
    this.adInfoPlaceholder = adInfoPlaceholder;
    this.chromecastButton = chromecastButton;
    this.playlistButton = playlistButton;
    this.shareButton = shareButton;
    this.subtitlesButton = subtitlesButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first because the parent becomes the binding's root; a null parent fails here with
    // the message "parent" before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.action_bar, parent);
    // The two-argument inflate attaches the new views to parent, so the lookup runs on parent and
    // also sees any views the caller had already placed there.
    return bind(parent);
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adInfoPlaceholder;
      ImageButton adInfoPlaceholder = rootView.findViewById(id);
      if (adInfoPlaceholder == null) {
        break missingId;
      }

      id = R.id.chromecastButton;
      MediaRouteButton chromecastButton = rootView.findViewById(id);
      if (chromecastButton == null) {
        break missingId;
      }

      id = R.id.playlistButton;
      ImageButton playlistButton = rootView.findViewById(id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.subtitlesButton;
      UntoggableCompoundButton subtitlesButton = rootView.findViewById(id);
      if (subtitlesButton == null) {
        break missingId;
      }

      return new ActionBarBinding(rootView, adInfoPlaceholder, chromecastButton,
          playlistButton, shareButton, subtitlesButton);
    }
    // Example: if playlistButton is absent, id still holds R.id.playlistButton, the checks for
    // shareButton and subtitlesButton never run, and the message ends with that ID's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
