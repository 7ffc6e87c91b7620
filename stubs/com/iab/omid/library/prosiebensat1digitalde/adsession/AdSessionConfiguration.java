// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the configuration of a session.
package com.iab.omid.library.prosiebensat1digitalde.adsession;

public final class AdSessionConfiguration {

    private final String description;

    private AdSessionConfiguration(String description) {
        this.description = description;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        // isolateVerificationScripts is ignored here.
        return new AdSessionConfiguration(creativeType + "/" + impressionType + "/" + impressionOwner + "/" + mediaEventsOwner);
    }

    @Override
    public String toString() {
        return description;
    }
}
