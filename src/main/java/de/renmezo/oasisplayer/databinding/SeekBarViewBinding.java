/*
 * Binds the seek bar control's views, among them its custom fullscreen button and marker seek bar,
 * a constraint Group and two text views, to typed final fields. inflate attaches the seek_bar_view
 * layout's views to the given parent and binds against that parent. bind resolves each ID under
 * the root in a fixed order. It builds the binding only when every lookup succeeds; otherwise it
 * throws an exception naming the first missing ID.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.MarkerSeekBar;

import java.util.Objects;

public final class SeekBarViewBinding implements ViewBinding {
    /**
     * Holds whatever root bind received; after inflate this is the parent container, so getRoot
     * returns that parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final FullscreenButton fullscreenButton;

    @NonNull
    public final View fullscreenButtonClickExpansion;

    @NonNull
    public final MarkerSeekBar seekbar;

    /**
     * A ConstraintLayout Group is a helper object in the view tree rather than a drawn widget, but
     * it is looked up by ID just like the other views.
     */
    @NonNull
    public final Group timelineGroup;

    @NonNull
    public final TextView videoDurationText;

    @NonNull
    public final TextView videoPositionText;

    private SeekBarViewBinding(@NonNull View rootView, @NonNull FullscreenButton fullscreenButton,
                               @NonNull View fullscreenButtonClickExpansion, @NonNull MarkerSeekBar seekbar,
                               @NonNull Group timelineGroup, @NonNull TextView videoDurationText,
                               @NonNull TextView videoPositionText) {
        this.rootView = rootView;
        this.fullscreenButton = fullscreenButton;
        this.fullscreenButtonClickExpansion = fullscreenButtonClickExpansion;
        this.seekbar = seekbar;
        this.timelineGroup = timelineGroup;
        this.videoDurationText = videoDurationText;
        this.videoPositionText = videoPositionText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SeekBarViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // inflate(resource, root) with a non-null root adds the layout's views to root, and bind
        // then searches parent. The null check makes a null parent fail here with a clear message
        // instead of failing later.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.seek_bar_view, parent);
        return bind(parent);
    }

    @NonNull
    public static SeekBarViewBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it holds the ID that was not found. For
        // example, if the first two lookups succeed and the third returns null, it holds
        // R.id.seekbar.
        int id;
        missingId:
        {
            id = R.id.fullscreenButton;
            FullscreenButton fullscreenButton = rootView.findViewById(id);
            if (fullscreenButton == null) {
                break missingId;
            }

            id = R.id.fullscreenButtonClickExpansion;
            View fullscreenButtonClickExpansion = rootView.findViewById(id);
            if (fullscreenButtonClickExpansion == null) {
                break missingId;
            }

            id = R.id.seekbar;
            MarkerSeekBar seekbar = rootView.findViewById(id);
            if (seekbar == null) {
                break missingId;
            }

            id = R.id.timelineGroup;
            Group timelineGroup = rootView.findViewById(id);
            if (timelineGroup == null) {
                break missingId;
            }

            id = R.id.videoDurationText;
            TextView videoDurationText = rootView.findViewById(id);
            if (videoDurationText == null) {
                break missingId;
            }

            id = R.id.videoPositionText;
            TextView videoPositionText = rootView.findViewById(id);
            if (videoPositionText == null) {
                break missingId;
            }

            return new SeekBarViewBinding(rootView, fullscreenButton, fullscreenButtonClickExpansion,
                    seekbar, timelineGroup, videoDurationText, videoPositionText);
        }
        // The message carries the full resource name of the missing ID, and the failure is thrown
        // as a NullPointerException rather than returning a partial binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
