// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the integration partner.
package com.iab.omid.library.prosiebensat1digitalde.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
