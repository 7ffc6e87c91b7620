// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): the constants the player uses.
package com.iab.omid.library.prosiebensat1digitalde.adsession.media;

public enum PlayerState {
    NORMAL, FULLSCREEN
}
