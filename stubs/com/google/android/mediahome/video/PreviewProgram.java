// Stand-in for the Media Home video library (not served; its provider lives in a device app): a program of a
// preview channel.
package com.google.android.mediahome.video;

import android.content.ContentValues;
import android.net.Uri;

public final class PreviewProgram {

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put("channel_id", channelId);
            return this;
        }

        public Builder setTitle(String title) {
            values.put("title", title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put("short_description", description);
            return this;
        }

        public Builder setSeasonTitle(String seasonTitle) {
            values.put("season_title", seasonTitle);
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            values.put("intent_uri", intentUri.toString());
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            values.put("duration_millis", durationMillis);
            return this;
        }

        public Builder setType(int type) {
            values.put("type", type);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put("poster_art_uri", posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
