/*
 * Firebase messaging service that forwards each new token and each incoming message to two inner
 * services, a react-native-push-notification listener and a plain FirebaseMessagingService. Before
 * forwarding, it reads the "gcm.n.e" boolean preference through PreferenceHelper. A missing key
 * counts as enabled, and when the value is false the event is only logged. The inner services are
 * built with new rather than started by the system, so before every call their base context and
 * application fields are set by reflection to this service's own.
 */
package de.renmezo.PushNotification;

import android.content.Context;
import android.util.Log;

import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Forwards Firebase messaging callbacks to both the react-native-push-notification service
// and the default Firebase service via delegation
public class OwnPushService extends FirebaseMessagingService {

    private static final String TAG = "OwnPushService";

    /**
     * A single-method callback, so that delegate can run the same lambda on every inner service.
     */
    interface GCAction1<T> {
        void run(T event);
    }

    /**
     * Order matters: the react-native listener runs first, then the plain Firebase service.
     */
    private List<FirebaseMessagingService> messagingServices = new ArrayList<>(2);

    public OwnPushService() {
        messagingServices.add(new RNPushNotificationListenerService());
        messagingServices.add(new FirebaseMessagingService());
    }

    @Override
    public void onNewToken(String token) {

        Context context = getApplicationContext();
        boolean enabled = PreferenceHelper.getPreferenceHelperInstance().getBoolean(context, "gcm.n.e", true);
        if (enabled) {
            // The injection is repeated before each call, so every delegated call sees this
            // service's context even if the fields were never set before.
            delegate(svc -> {
                injectContext(svc);
                injectApplication(svc);
                svc.onNewToken(token);
            });

        } else {
            Log.e(TAG, "onNewToken ReactFireBaseMessagingService: Notifications Are Disabled by User");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Context context = getApplicationContext();
        boolean enabled = PreferenceHelper.getPreferenceHelperInstance().getBoolean(context, "gcm.n.e", true);


        if (enabled){
            delegate(svc -> {
                injectContext(svc);
                injectApplication(svc);
                svc.onMessageReceived(message);
            });
        }
        else{
            Log.e(TAG, "ReactFireBaseMessagingService: Notifications Are Disabled by User");
        }
    }

    /**
     * Services run in list order. An exception thrown by one stops the services after it.
     */
    private void delegate (GCAction1<FirebaseMessagingService> action) {
        for (FirebaseMessagingService svc : messagingServices) action.run(svc);
    }

    // Inject ourselves as base context via reflection
    private void injectContext (FirebaseMessagingService svc) {
        // mBase is the field of ContextWrapper that holds the wrapped context, so calls on the
        // inner service resolve against this service.
        setField(svc, "mBase", this);
    }

    // Inject the application object via reflection
    private void injectApplication (FirebaseMessagingService svc) {
        setField(svc, "mApplication", getApplication());
    }

    // Sets a field via reflection, searching the superclass hierarchy
    private boolean setField (Object target, String name, Object value) {

        Field field = null;
        try {
            field = target.getClass().getDeclaredField(name);

        } catch (NoSuchFieldException e) {
            // Ignore error here, field lookup is continued below
        }

        // The lookup starts at the superclass because the class itself was checked above. The loop
        // stops once the field is found or the chain runs past Object.
        Class<?> superClass = target.getClass().getSuperclass();

        while (field == null && superClass != null) {
            try {
                field = superClass.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // Not declared here, continue with the next superclass
                superClass = superClass.getSuperclass();
            }
        }

        if (field == null) {
            return false;
        }

        // Required because the target fields are not public.
        field.setAccessible(true);

        try {
            field.set(target, value);

        } catch (IllegalAccessException e) {
            return false;
        }

        return true;
    }
}
