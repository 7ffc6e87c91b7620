/*
 * Binds one item of the recommendation_item layout, whose root must be a CardView, and holds eight
 * typed child references. These are three TextViews, two ImageViews, a ConstraintLayout Guideline
 * and a ProgressBar. inflate creates the card detached and, on request, adds it to a parent
 * itself, so the binding's root is always the card. bind resolves the eight ids in a fixed order
 * and throws with the resource name of the first one it cannot find. Only a card that passes every
 * lookup is cast and wrapped.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

/**
 * The constructor is private, so each instance is produced by bind, with every field final and
 * non-null.
 */
public final class RecommendationItemBinding implements ViewBinding {
  /**
   * The root is held as a CardView so that getRoot can return that type directly.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView ageRestrictionTag;

  @NonNull
  public final TextView duration;

  /**
   * A Guideline is a ConstraintLayout helper that serves as an anchor for constraints and is not
   * drawn. It is still a view found by id like the others.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView playRecommendation;

  @NonNull
  public final ProgressBar playTimer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private RecommendationItemBinding(@NonNull CardView rootView,
                                    @NonNull TextView ageRestrictionTag,
                                    @NonNull TextView duration, @NonNull Guideline guideline,
                                    @NonNull ImageView playRecommendation,
                                    @NonNull ProgressBar playTimer, @NonNull TextView subtitle,
                                    @NonNull ImageView thumbnail, @NonNull TextView title) {
    this.rootView = rootView;
    this.ageRestrictionTag = ageRestrictionTag;
    this.duration = duration;
    this.guideline = guideline;
    this.playRecommendation = playRecommendation;
    this.playTimer = playTimer;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  /**
   * The covariant CardView return lets callers reach card-specific methods on the root without a
   * cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. LayoutInflater therefore has no parent from which
   * to build layout params for the card.
   */
  @NonNull
  public static RecommendationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always passed as false, so inflate returns the card rather than parent.
   * Attaching then happens only through addView, which means attachToParent set to true requires a
   * non-null parent.
   */
  @NonNull
  public static RecommendationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recommendation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendationItemBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // The eight lookups follow the field order. If playTimer is missing, for example, id is left
    // at R.id.playTimer, and subtitle, thumbnail and title are never looked up.
    missingId: {
      id = R.id.ageRestrictionTag;
      TextView ageRestrictionTag = rootView.findViewById(id);
      if (ageRestrictionTag == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.playRecommendation;
      ImageView playRecommendation = rootView.findViewById(id);
      if (playRecommendation == null) {
        break missingId;
      }

      id = R.id.playTimer;
      ProgressBar playTimer = rootView.findViewById(id);
      if (playTimer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast comes after all eight lookups have succeeded. A root that has every id but is not
      // a CardView therefore fails here with ClassCastException.
      return new RecommendationItemBinding((CardView) rootView, ageRestrictionTag, duration,
          guideline, playRecommendation, playTimer, subtitle, thumbnail, title);
    }
    // id still holds the id whose lookup returned null. Its full resource name is put into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
