// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the media events of a session.
package com.iab.omid.library.prosiebensat1digitalde.adsession.media;

import com.iab.omid.library.prosiebensat1digitalde.adsession.AdSession;

public final class MediaEvents {

    private MediaEvents() {
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents();
    }

    /**
     * This stub only logs; the OMID SDK throws IllegalArgumentException for a duration of zero or
     * less or a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {
        AdSession.log("start media " + duration + " " + volume);
    }

    public void firstQuartile() {
        AdSession.log("firstQuartile");
    }

    public void midpoint() {
        AdSession.log("midpoint");
    }

    public void thirdQuartile() {
        AdSession.log("thirdQuartile");
    }

    public void complete() {
        AdSession.log("complete");
    }

    public void pause() {
        AdSession.log("pause");
    }

    public void resume() {
        AdSession.log("resume");
    }

    public void skipped() {
        AdSession.log("skipped");
    }

    public void bufferStart() {
        AdSession.log("bufferStart");
    }

    public void bufferFinish() {
        AdSession.log("bufferFinish");
    }

    public void volumeChange(float volume) {
        AdSession.log("volumeChange " + volume);
    }

    public void playerStateChange(PlayerState state) {
        AdSession.log("playerStateChange " + state);
    }
}
