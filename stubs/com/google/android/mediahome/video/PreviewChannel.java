// Stand-in for the Media Home video library (not served; its provider lives in a device app): a preview
// channel of the home screen.
package com.google.android.mediahome.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class PreviewChannel {

    private final ContentValues values;

    private PreviewChannel(ContentValues values) {
        this.values = values;
    }

    public static PreviewChannel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        for (String column : new String[]{"display_name", "description", "app_link_intent_uri"}) {
            values.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return new PreviewChannel(values);
    }

    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString("display_name");
    }

    ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove("_id");
        return copy;
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setDisplayName(String displayName) {
            values.put("display_name", displayName);
            return this;
        }

        public Builder setDescription(String description) {
            values.put("description", description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put("app_link_intent_uri", uri.toString());
            return this;
        }

        public PreviewChannel build() {
            return new PreviewChannel(new ContentValues(values));
        }
    }
}
