// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): a verification script.
package com.iab.omid.library.prosiebensat1digitalde.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    private final String vendorKey;
    private final URL url;

    private VerificationScriptResource(String vendorKey, URL url) {
        this.vendorKey = vendorKey;
        this.url = url;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        // Drops the parameters string.
        return new VerificationScriptResource(vendorKey, url);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url);
    }

    @Override
    public String toString() {
        return vendorKey == null ? url.toString() : vendorKey + "=" + url;
    }
}
