// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): one session per
// type keeps and logs the events it is given; sending moves them to the sent list.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IOLSession {

    private static final String TAG = "IOLSession";
    private static final Map<IOLSessionType, IOLSession> sessions = new EnumMap<>(IOLSessionType.class);
    private static boolean debugModeEnabled;
    private static Context applicationContext;

    private final IOLSessionType type;
    private final List<IOLEvent> loggedEvents = new ArrayList<>();
    private final List<IOLEvent> sentEvents = new ArrayList<>();
    private String offerIdentifier;
    private IOLSessionPrivacySetting privacySetting;

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    /** Called once by the app at start. */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = sessions.get(type);
        if (session == null) {
            session = new IOLSession(type);
            sessions.put(type, session);
        }
        return session;
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
        this.offerIdentifier = offerIdentifier;
        this.privacySetting = privacySetting;
        Log.d(TAG, type + " session for " + offerIdentifier + " (" + privacySetting + ")");
    }

    /** Events are only taken while the session is initialised. */
    public void logEvent(IOLEvent event) {
        if (offerIdentifier == null) return;
        loggedEvents.add(event);
        Log.d(TAG, type + " logged " + event);
    }

    /**
     * Sending in this stub only shifts events between the two lists and transmits nothing, whereas
     * the INFOnline library sends the logged events to its measurement servers.
     */
    public void sendLoggedEvents() {
        sentEvents.addAll(loggedEvents);
        loggedEvents.clear();
    }

    public void terminateSession() {
        offerIdentifier = null;
        Log.d(TAG, type + " session terminated");
    }

    public String getOfferIdentifier() {
        return offerIdentifier;
    }

    public List<IOLEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public List<IOLEvent> getSentEvents() {
        return sentEvents;
    }
}
