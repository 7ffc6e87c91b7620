/*
 * Gathers six views of the live_ui_view layout: an ImageButton, a FullscreenButton, an ImageView,
 * two TextViews and a plain View. inflate adds the layout into a required parent and then binds
 * from that parent, which becomes the root. bind checks each id in sequence and throws at the
 * first missing one, so callers can use every field without null checks.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;

import java.util.Objects;

/**
 * Instances exist only through bind, and every field is final and assigned once in the private
 * constructor.
 */
public final class LiveUiViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton backToLiveButton;

  @NonNull
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final TextView liveLabel;

  /**
   * This field is held only as a View, so no widget-specific methods are available on it without a
   * cast.
   */
  @NonNull
  public final View playButtonPlaceholder;

  @NonNull
  public final TextView timeshift;

  private LiveUiViewBinding(@NonNull View rootView, @NonNull ImageButton backToLiveButton,
                            @NonNull FullscreenButton fullscreenButton,
                            @NonNull ImageView liveIcon, @NonNull TextView liveLabel,
                            @NonNull View playButtonPlaceholder, @NonNull TextView timeshift) {
    this.rootView = rootView;
    this.backToLiveButton = backToLiveButton;
    this.fullscreenButton = fullscreenButton;
    this.liveIcon = liveIcon;
    this.liveLabel = liveLabel;
    this.playButtonPlaceholder = playButtonPlaceholder;
    this.timeshift = timeshift;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Passing parent as the inflation root attaches the layout's views to it. bind then runs on
   * parent, so getRoot returns the same parent the caller supplied.
   */
  @NonNull
  public static LiveUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here, before inflation, with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.live_ui_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LiveUiViewBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // The six ids are tried in field order, and id always holds the one most recently tried. On an
    // early exit, that value identifies the view that was not found.
    missingId: {
      id = R.id.backToLiveButton;
      ImageButton backToLiveButton = rootView.findViewById(id);
      if (backToLiveButton == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      FullscreenButton fullscreenButton = rootView.findViewById(id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.liveIcon;
      ImageView liveIcon = rootView.findViewById(id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.liveLabel;
      TextView liveLabel = rootView.findViewById(id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.playButtonPlaceholder;
      View playButtonPlaceholder = rootView.findViewById(id);
      if (playButtonPlaceholder == null) {
        break missingId;
      }

      id = R.id.timeshift;
      TextView timeshift = rootView.findViewById(id);
      if (timeshift == null) {
        break missingId;
      }

      // This point is reached only when all six lookups returned non-null views.
      return new LiveUiViewBinding((View) rootView, backToLiveButton, fullscreenButton, liveIcon,
          liveLabel, playButtonPlaceholder, timeshift);
    }
    // The resource name, rather than the raw integer, goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
