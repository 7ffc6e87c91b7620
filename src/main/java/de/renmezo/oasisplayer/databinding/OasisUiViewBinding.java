/*
 * Binds the oasis_ui_view layout, whose root must be a FrameLayout, and exposes twelve typed
 * references. These include the custom action bar, age restriction, base controls, debug and jump
 * controls views. Unlike the parent-filling bindings, inflate creates the root detached and adds
 * it to a parent only on request, so the binding's root is the inflated view itself. bind looks up
 * eleven ids in a fixed order and throws at the first one it cannot find. It does not look up the
 * twelfth reference; it takes the root and casts it.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.ActionBarView;
import de.renmezo.oasisplayer.oasisui.AgeRestrictionView;
import de.renmezo.oasisplayer.oasisui.BaseControlsView;
import de.renmezo.oasisplayer.oasisui.DebugView;
import de.renmezo.oasisplayer.oasisui.JumpControlsView;

/**
 * Only bind builds an instance, so all twelve fields are non-null whenever a binding exists.
 */
public final class OasisUiViewBinding implements ViewBinding {
  /**
   * The root is stored as a FrameLayout so that getRoot can return that narrower type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ActionBarView actionBarView;

  @NonNull
  public final AgeRestrictionView ageRestriction;

  @NonNull
  public final BaseControlsView baseControlsView;

  @NonNull
  public final FrameLayout controlsContainer;

  @NonNull
  public final DebugView debugView;

  @NonNull
  public final ImageButton debugViewButton;

  @NonNull
  public final FrameLayout fadingControlsContainer;

  @NonNull
  public final FrameLayout gradientContainerBottom;

  @NonNull
  public final FrameLayout gradientContainerTop;

  @NonNull
  public final JumpControlsView jumpControls;

  /**
   * This field refers to the same object as rootView. It is taken from the root in bind rather
   * than found by id.
   */
  @NonNull
  public final FrameLayout oasisUiView;

  @NonNull
  public final ImageView thumbnailImageView;

  private OasisUiViewBinding(@NonNull FrameLayout rootView, @NonNull ActionBarView actionBarView,
                             @NonNull AgeRestrictionView ageRestriction,
                             @NonNull BaseControlsView baseControlsView,
                             @NonNull FrameLayout controlsContainer, @NonNull DebugView debugView,
                             @NonNull ImageButton debugViewButton,
                             @NonNull FrameLayout fadingControlsContainer,
                             @NonNull FrameLayout gradientContainerBottom,
                             @NonNull FrameLayout gradientContainerTop,
                             @NonNull JumpControlsView jumpControls,
                             @NonNull FrameLayout oasisUiView,
                             @NonNull ImageView thumbnailImageView) {
    this.rootView = rootView;
    this.actionBarView = actionBarView;
    this.ageRestriction = ageRestriction;
    this.baseControlsView = baseControlsView;
    this.controlsContainer = controlsContainer;
    this.debugView = debugView;
    this.debugViewButton = debugViewButton;
    this.fadingControlsContainer = fadingControlsContainer;
    this.gradientContainerBottom = gradientContainerBottom;
    this.gradientContainerTop = gradientContainerTop;
    this.jumpControls = jumpControls;
    this.oasisUiView = oasisUiView;
    this.thumbnailImageView = thumbnailImageView;
  }

  /**
   * Overrides ViewBinding.getRoot with a FrameLayout return type, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. With a null parent, LayoutInflater has no parent
   * from which to build layout params for the root.
   */
  @NonNull
  public static OasisUiViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false uses parent only for layout params, so inflate returns the
   * new root and not parent. Attaching is then done by addView, which is why attachToParent set to
   * true needs a non-null parent.
   */
  @NonNull
  public static OasisUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.oasis_ui_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OasisUiViewBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // There are eleven lookups here. If both debugView and thumbnailImageView are absent, for
    // example, only debugView is reported, because the block is left at the first null.
    missingId: {
      id = R.id.actionBarView;
      ActionBarView actionBarView = rootView.findViewById(id);
      if (actionBarView == null) {
        break missingId;
      }

      id = R.id.ageRestriction;
      AgeRestrictionView ageRestriction = rootView.findViewById(id);
      if (ageRestriction == null) {
        break missingId;
      }

      id = R.id.baseControlsView;
      BaseControlsView baseControlsView = rootView.findViewById(id);
      if (baseControlsView == null) {
        break missingId;
      }

      id = R.id.controls_container;
      FrameLayout controlsContainer = rootView.findViewById(id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.debugView;
      DebugView debugView = rootView.findViewById(id);
      if (debugView == null) {
        break missingId;
      }

      id = R.id.debugViewButton;
      ImageButton debugViewButton = rootView.findViewById(id);
      if (debugViewButton == null) {
        break missingId;
      }

      id = R.id.fading_controls_container;
      FrameLayout fadingControlsContainer = rootView.findViewById(id);
      if (fadingControlsContainer == null) {
        break missingId;
      }

      id = R.id.gradientContainerBottom;
      FrameLayout gradientContainerBottom = rootView.findViewById(id);
      if (gradientContainerBottom == null) {
        break missingId;
      }

      id = R.id.gradientContainerTop;
      FrameLayout gradientContainerTop = rootView.findViewById(id);
      if (gradientContainerTop == null) {
        break missingId;
      }

      id = R.id.jumpControls;
      JumpControlsView jumpControls = rootView.findViewById(id);
      if (jumpControls == null) {
        break missingId;
      }

      // The root itself serves as the oasisUiView field. If the root is not a FrameLayout, this
      // cast throws ClassCastException instead of the missing-id exception, and it does so only
      // after the ten lookups before it have succeeded.
      FrameLayout oasisUiView = (FrameLayout) rootView;

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // Casting the same root again fills the rootView field, so rootView and oasisUiView end up
      // identical.
      return new OasisUiViewBinding((FrameLayout) rootView, actionBarView, ageRestriction,
          baseControlsView, controlsContainer, debugView, debugViewButton, fadingControlsContainer,
          gradientContainerBottom, gradientContainerTop, jumpControls, oasisUiView,
          thumbnailImageView);
    }
    // id is the last id tried, which is the missing one. The root cast above never changes it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
