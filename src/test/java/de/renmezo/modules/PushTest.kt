/*
 * Checks in Robolectric whether the custom push service posts notifications and passes on new
 * tokens, depending on a switch that JS turns on and off. Each test flips the switch first,
 * through the React Native module's reflective `call` helper from ReactModulesTest, and only then
 * builds a fresh `OwnPushService` and delivers a message or token to it. The results are read from
 * three places: the shadow `NotificationManager`'s posted notifications, the service's log lines
 * under its own tag, and the token that `RNPushNotificationListenerService` holds.
 */
package de.renmezo.modules

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService
import com.google.firebase.messaging.RemoteMessage
import de.renmezo.PushNotification.OwnPushService
import de.renmezo.PushNotification.ToggleNotificationPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each read asks the shadow manager again and sees
     * notifications posted after the test started.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * The `gcm.n.` keys are where `RemoteMessage` reads its notification part from, so the service
     * sees a notification with this title and body.
     */
    private fun message() = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Neue Folge")
        putString("gcm.n.body", "Jetzt ansehen")
    })

    private fun toggle(show: Boolean) = ToggleNotificationPackage().module("ToggleNotification").call("toggleNotification", show)

    /**
     * Depends on the exact log text under the `OwnPushService` tag; changing that message breaks
     * this check.
     */
    private fun disabledLogged() = ShadowLog.getLogsForTag("OwnPushService").any { it.msg.contains("Notifications Are Disabled by User") }

    @Test
    fun messageIsPostedWhileNotificationsAreOnByDefault() {
        Robolectric.buildService(OwnPushService::class.java).create().get().onMessageReceived(message())

        // Nothing was toggled here, so the one message must post exactly one notification.
        // `android.title` is the extras key where the platform keeps a notification's title.
        assertEquals(1, notifications.size)
        assertEquals("Neue Folge", notifications[0].extras.getString("android.title"))
    }

    @Test
    fun messageIsDroppedWhenTurnedOff() {
        toggle(false)

        Robolectric.buildService(OwnPushService::class.java).create().get().onMessageReceived(message())

        assertTrue(notifications.isEmpty())
        assertTrue(disabledLogged())
    }

    @Test
    fun tokenReachesListenerOnlyWhenTurnedOn() {
        toggle(false)
        Robolectric.buildService(OwnPushService::class.java).create().get().onNewToken("off-token")
        // Only checks that the off token was not stored; what the listener held before is left
        // open.
        assertNotEquals("off-token", RNPushNotificationListenerService.getToken())
        assertTrue(disabledLogged())

        toggle(true)
        Robolectric.buildService(OwnPushService::class.java).create().get().onNewToken("on-token")
        // After switching on, a freshly built service hands the token on, so the listener's value
        // changes to the new token.
        assertEquals("on-token", RNPushNotificationListenerService.getToken())
    }
}
