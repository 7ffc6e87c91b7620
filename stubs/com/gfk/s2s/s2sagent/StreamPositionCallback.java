// Stand-in for the GfK/Sensic S2S agent (a vendor library that no registry serves): gives the agent the stream position.
package com.gfk.s2s.s2sagent;

public interface StreamPositionCallback {
    int onCallback();
}
