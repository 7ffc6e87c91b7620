/*
 * Binds the VOD controls' views to typed fields: a play button placeholder, previous and next
 * playlist buttons, and the embedded SeekBarView. inflate attaches the vod_ui_view layout's views
 * to the given parent and then binds against that parent. bind looks up the four IDs in order
 * under the root. If any lookup returns null, it throws an exception naming the first missing ID.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.SeekBarView;

import java.util.Objects;

public final class VodUiViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Typed as a plain View, so callers get no widget-specific API for this element.
     */
    @NonNull
    public final View playButtonPlaceholder;

    @NonNull
    public final ImageButton playlistNext;

    @NonNull
    public final ImageButton playlistPrev;

    @NonNull
    public final SeekBarView seekBarView;

    private VodUiViewBinding(@NonNull View rootView, @NonNull View playButtonPlaceholder,
                             @NonNull ImageButton playlistNext, @NonNull ImageButton playlistPrev,
                             @NonNull SeekBarView seekBarView) {
        this.rootView = rootView;
        this.playButtonPlaceholder = playButtonPlaceholder;
        this.playlistNext = playlistNext;
        this.playlistPrev = playlistPrev;
        this.seekBarView = seekBarView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VodUiViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A null parent is rejected before inflating, because the views are attached to parent and
        // bind(parent) searches there.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.vod_ui_view, parent);
        return bind(parent);
    }

    @NonNull
    public static VodUiViewBinding bind(@NonNull View rootView) {
        int id;
        // Leaving the block by break skips the return and falls through to the error path, with id
        // still set to the lookup that failed.
        missingId:
        {
            id = R.id.playButtonPlaceholder;
            View playButtonPlaceholder = rootView.findViewById(id);
            if (playButtonPlaceholder == null) {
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

            id = R.id.seekBarView;
            SeekBarView seekBarView = rootView.findViewById(id);
            if (seekBarView == null) {
                break missingId;
            }

            return new VodUiViewBinding(rootView, playButtonPlaceholder, playlistNext, playlistPrev,
                    seekBarView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
