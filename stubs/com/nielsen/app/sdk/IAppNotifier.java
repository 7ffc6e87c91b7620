// Stand-in for the Nielsen App SDK (a vendor library that no registry serves): hears the SDK's events.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
