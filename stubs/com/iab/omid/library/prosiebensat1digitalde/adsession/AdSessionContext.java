// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the context of a native ad session.
package com.iab.omid.library.prosiebensat1digitalde.adsession;

import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.resources = resources;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        // Drops the script, content URL and reference data.
        return new AdSessionContext(partner, resources);
    }

    @Override
    public String toString() {
        return partner + " " + resources;
    }
}
