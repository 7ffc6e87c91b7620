/*
 * Collects six views from the error_view layout into one object: a FullscreenButton, a
 * ConstraintLayout Group, an ImageView, two TextViews and a plain View. inflate fills a non-null
 * parent with the layout and binds that parent as root. bind checks each id in turn and stops at
 * the first one it cannot find, throwing with that id's resource name. A returned binding
 * therefore never holds a null field.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;

import java.util.Objects;

/**
 * Only bind can create an instance, so the non-null promise on every field is kept by its checks
 * rather than by the annotations.
 */
public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FullscreenButton errorFullscreenButton;

  /**
   * A Group is a ConstraintLayout helper that sets visibility for the views it references. It is
   * found by id like any other view, though it does not hold those views as children.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorMessage;

  /**
   * This field is typed as a bare View, so callers get only base View methods on it without a
   * cast.
   */
  @NonNull
  public final View errorMessageBackground;

  @NonNull
  public final TextView errorTitle;

  private ErrorViewBinding(@NonNull View rootView,
                           @NonNull FullscreenButton errorFullscreenButton,
                           @NonNull Group errorGroup, @NonNull ImageView errorImage,
                           @NonNull TextView errorMessage,
                           @NonNull View errorMessageBackground,
                           @NonNull TextView errorTitle) {
    this.rootView = rootView;
    this.errorFullscreenButton = errorFullscreenButton;
    this.errorGroup = errorGroup;
    this.errorImage = errorImage;
    this.errorMessage = errorMessage;
    this.errorMessageBackground = errorMessageBackground;
    this.errorTitle = errorTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Returns a binding whose root is parent itself. The two-argument inflate attaches the new views
   * there, and they are then searched from parent.
   */
  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.error_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // There are six lookups here. The order decides which id is reported when more than one is
    // absent, because only the first missing id reaches the exception.
    missingId: {
      id = R.id.errorFullscreenButton;
      FullscreenButton errorFullscreenButton = rootView.findViewById(id);
      if (errorFullscreenButton == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      Group errorGroup = rootView.findViewById(id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.errorImage;
      ImageView errorImage = rootView.findViewById(id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorMessageBackground;
      View errorMessageBackground = rootView.findViewById(id);
      if (errorMessageBackground == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = rootView.findViewById(id);
      if (errorTitle == null) {
        break missingId;
      }

      // Reached only after all six views were found. The cast to View does nothing, since rootView
      // already has that type.
      return new ErrorViewBinding((View) rootView, errorFullscreenButton, errorGroup, errorImage,
          errorMessage, errorMessageBackground, errorTitle);
    }
    // id holds the id that failed. The block is left at the first null, so later ids were never
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
