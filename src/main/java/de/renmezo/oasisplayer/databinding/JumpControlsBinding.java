/*
 * Binds the back and forward jump controls of the jump_controls layout. Each side has a
 * FrameLayout, a LinearLayout and a TextView. inflate attaches the layout to a non-null parent and
 * binds that parent, so the parent is the root. bind resolves the six ids in a fixed order and
 * either returns a fully populated instance or throws, naming the first absent id.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

import java.util.Objects;

/**
 * The fields come in two matching triples, one for the back side and one for the forward side.
 * Each triple is found independently, so one side being present says nothing about the other.
 */
public final class JumpControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout jumpBack;

  @NonNull
  public final LinearLayout jumpBackIcon;

  @NonNull
  public final TextView jumpBackText;

  @NonNull
  public final FrameLayout jumpForward;

  @NonNull
  public final LinearLayout jumpForwardIcon;

  @NonNull
  public final TextView jumpForwardText;

  private JumpControlsBinding(@NonNull View rootView, @NonNull FrameLayout jumpBack,
                              @NonNull LinearLayout jumpBackIcon,
                              @NonNull TextView jumpBackText,
                              @NonNull FrameLayout jumpForward,
                              @NonNull LinearLayout jumpForwardIcon,
                              @NonNull TextView jumpForwardText) {
    this.rootView = rootView;
    this.jumpBack = jumpBack;
    this.jumpBackIcon = jumpBackIcon;
    this.jumpBackText = jumpBackText;
    this.jumpForward = jumpForward;
    this.jumpForwardIcon = jumpForwardIcon;
    this.jumpForwardText = jumpForwardText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * No separate root view is created. The layout's views become children of parent, and parent is
   * both searched and kept as the root.
   */
  @NonNull
  public static JumpControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This guard makes a null parent fail with the message "parent" before any inflation or
    // lookup.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.jump_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static JumpControlsBinding bind(@NonNull View rootView) {
    // Any lookup that finds no view breaks out to report the missing id.
    int id;
    // The lookups run in this order: back container, icon, text, then the same for forward. If
    // jumpBackText is absent, for example, none of the forward views are ever looked up.
    missingId: {
      id = R.id.jumpBack;
      FrameLayout jumpBack = rootView.findViewById(id);
      if (jumpBack == null) {
        break missingId;
      }

      id = R.id.jumpBackIcon;
      LinearLayout jumpBackIcon = rootView.findViewById(id);
      if (jumpBackIcon == null) {
        break missingId;
      }

      id = R.id.jumpBackText;
      TextView jumpBackText = rootView.findViewById(id);
      if (jumpBackText == null) {
        break missingId;
      }

      id = R.id.jumpForward;
      FrameLayout jumpForward = rootView.findViewById(id);
      if (jumpForward == null) {
        break missingId;
      }

      id = R.id.jumpForwardIcon;
      LinearLayout jumpForwardIcon = rootView.findViewById(id);
      if (jumpForwardIcon == null) {
        break missingId;
      }

      id = R.id.jumpForwardText;
      TextView jumpForwardText = rootView.findViewById(id);
      if (jumpForwardText == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view.
      return new JumpControlsBinding(rootView, jumpBack, jumpBackIcon, jumpBackText, jumpForward,
          jumpForwardIcon, jumpForwardText);
    }
    // The message carries the resource name of the id that failed, not its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
