// Stand-in for the Media Home video library (not served; its provider lives in a device app): publishes and
// reads channels and programs through the content resolver.
package com.google.android.mediahome.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {

    private final ContentResolver resolver;

    public PreviewChannelHelper(Context context) {
        resolver = context.getContentResolver();
    }

    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        try (Cursor cursor = resolver.query(VideoContract.CHANNELS, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) channels.add(PreviewChannel.fromCursor(cursor));
        }
        return channels;
    }

    public PreviewChannel getPreviewChannel(long channelId) {
        try (Cursor cursor = resolver.query(VideoContract.buildChannelUri(channelId), null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? PreviewChannel.fromCursor(cursor) : null;
        }
    }

    /** The new channel's id, or -1. */
    public long publishChannel(PreviewChannel channel) {
        return idOf(resolver.insert(VideoContract.CHANNELS, channel.toContentValues()));
    }

    /** The new program's id, or -1. */
    public long publishPreviewProgram(PreviewProgram program) {
        return idOf(resolver.insert(VideoContract.PREVIEW_PROGRAMS, program.toContentValues()));
    }

    public void updatePreviewProgram(long programId, PreviewProgram program) {
        resolver.update(VideoContract.buildPreviewProgramUri(programId), program.toContentValues(), null, null);
    }

    public void deleteAllPreviewProgramsByChannelId(long channelId) {
        resolver.delete(VideoContract.PREVIEW_PROGRAMS, "channel_id = ?", new String[]{String.valueOf(channelId)});
    }

    private static long idOf(Uri uri) {
        return uri == null ? -1 : ContentUris.parseId(uri);
    }
}
