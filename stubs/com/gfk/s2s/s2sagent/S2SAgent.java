// Stand-in for the GfK/Sensic S2S agent (a vendor library that no registry serves): the agent logs
// each call it is given, with the stream position its callback gives at that time.
package com.gfk.s2s.s2sagent;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class S2SAgent {

    private final String configUrl;
    private final String mediaId;
    private final StreamPositionCallback positionCallback;

    public S2SAgent(String configUrl, String mediaId, StreamPositionCallback positionCallback, Context context) {
        this.configUrl = configUrl;
        this.mediaId = mediaId;
        this.positionCallback = positionCallback;
    }

    private void record(String call) {
        Log.d("S2SAgent", mediaId + " (" + configUrl + "): " + call + " @" + positionCallback.onCallback());
    }

    public void impression(String contentId, Map<String, String> customParams) {
        record("impression " + contentId + " " + customParams);
    }

    public void playStreamOnDemand(String contentId, String streamId, Map<String, String> options, Map<String, String> customParams) {
        record("playStreamOnDemand " + contentId + " " + streamId + " " + options + " " + customParams);
    }

    public void playStreamLive(String contentId, String streamStart, int streamOffset, String streamId, Map<String, String> options, Map<String, String> customParams) {
        record("playStreamLive " + contentId + " " + streamStart + " " + streamOffset + " " + streamId + " " + options + " " + customParams);
    }

    public void volume(String volume) {
        record("volume " + volume);
    }

    public void screen(String screen) {
        record("screen " + screen);
    }

    public void stop() {
        record("stop");
    }

    public void skip() {
        record("skip");
    }
}
