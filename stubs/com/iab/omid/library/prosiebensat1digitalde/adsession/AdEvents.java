// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the ad events of a session.
package com.iab.omid.library.prosiebensat1digitalde.adsession;

import com.iab.omid.library.prosiebensat1digitalde.adsession.media.VastProperties;

public final class AdEvents {

    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents();
    }

    public void loaded(VastProperties properties) {
        AdSession.log("loaded " + properties);
    }

    public void impressionOccurred() {
        AdSession.log("impressionOccurred");
    }
}
