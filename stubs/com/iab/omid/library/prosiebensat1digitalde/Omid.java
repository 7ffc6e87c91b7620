// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): activation.
package com.iab.omid.library.prosiebensat1digitalde;

import android.content.Context;
import com.iab.omid.library.prosiebensat1digitalde.adsession.AdSession;

public final class Omid {

    private Omid() {
    }

    /**
     * Only logs; activates nothing.
     */
    public static void activate(Context context) {
        AdSession.log("activate");
    }
}
