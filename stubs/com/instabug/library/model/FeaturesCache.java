// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): the cached answer of the features service.
package com.instabug.library.model;

public class FeaturesCache {

    private final long ttl;
    private final String sdkVersion;
    private final String etag;

    public FeaturesCache(long ttl, String sdkVersion, String etag) {
        this.ttl = ttl;
        this.sdkVersion = sdkVersion;
        this.etag = etag;
    }

    public long getTtl() {
        return ttl;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getEtag() {
        return etag;
    }
}
