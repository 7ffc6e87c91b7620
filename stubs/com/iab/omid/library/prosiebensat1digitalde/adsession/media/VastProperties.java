// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the VAST properties of an ad.
package com.iab.omid.library.prosiebensat1digitalde.adsession.media;

public final class VastProperties {

    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(autoPlay, position);
    }

    @Override
    public String toString() {
        return position + (autoPlay ? " autoplay" : "");
    }
}
