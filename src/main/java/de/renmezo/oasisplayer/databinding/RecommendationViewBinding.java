/*
 * Binds the recommendation screen's views to typed fields. inflate adds the recommendation_view
 * layout's views to a given parent and binds against that parent. bind looks up four IDs under the
 * root in a fixed order and either builds the binding or throws, naming the first ID it could not
 * find. Fields are assigned once, in the private constructor, so a binding reflects the view tree
 * as it was when bind ran.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

import java.util.Objects;

public final class RecommendationViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView backgroundPoster;

    @NonNull
    public final ImageView closeRecommendations;

    @NonNull
    public final RecyclerView recommendationList;

    @NonNull
    public final TextView timerText;

    private RecommendationViewBinding(@NonNull View rootView, @NonNull ImageView backgroundPoster,
                                      @NonNull ImageView closeRecommendations,
                                      @NonNull RecyclerView recommendationList,
                                      @NonNull TextView timerText) {
        this.rootView = rootView;
        this.backgroundPoster = backgroundPoster;
        this.closeRecommendations = closeRecommendations;
        this.recommendationList = recommendationList;
        this.timerText = timerText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RecommendationViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches the inflated views to parent when parent is non-null,
        // and bind(parent) then searches parent and roots the binding there, so a null parent is
        // rejected up front with a named message.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.recommendation_view, parent);
        return bind(parent);
    }

    @NonNull
    public static RecommendationViewBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a failed lookup, the code following the labelled
        // block knows which ID to report.
        int id;
        // Each break leaves the block early, and reaching the return means all four views were
        // found. Lookups run in field order, so if backgroundPoster and timerText are both absent,
        // only backgroundPoster is reported.
        missingId:
        {
            id = R.id.backgroundPoster;
            ImageView backgroundPoster = rootView.findViewById(id);
            if (backgroundPoster == null) {
                break missingId;
            }

            id = R.id.closeRecommendations;
            ImageView closeRecommendations = rootView.findViewById(id);
            if (closeRecommendations == null) {
                break missingId;
            }

            id = R.id.recommendationList;
            RecyclerView recommendationList = rootView.findViewById(id);
            if (recommendationList == null) {
                break missingId;
            }

            id = R.id.timerText;
            TextView timerText = rootView.findViewById(id);
            if (timerText == null) {
                break missingId;
            }

            return new RecommendationViewBinding(rootView, backgroundPoster, closeRecommendations,
                    recommendationList, timerText);
        }
        // getResourceName turns the int ID into its full package:type/name form for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
