// Stand-in for the Media Home video library (not served; its provider lives in a device app): the
// provider's URIs and columns.
package com.google.android.mediahome.video;

import android.content.ContentUris;
import android.net.Uri;

public final class VideoContract {

    public static final String AUTHORITY = "com.google.android.mediahome.video";
    static final Uri CHANNELS = Uri.parse("content://" + AUTHORITY + "/channel");
    static final Uri PREVIEW_PROGRAMS = Uri.parse("content://" + AUTHORITY + "/preview_program");

    private VideoContract() {
    }

    public static Uri buildChannelUri(long channelId) {
        return ContentUris.withAppendedId(CHANNELS, channelId);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return ContentUris.withAppendedId(PREVIEW_PROGRAMS, previewProgramId);
    }
}
