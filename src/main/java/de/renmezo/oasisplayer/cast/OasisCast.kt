package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import de.renmezo.oasisplayer.cast.OasisCastConnectionState.NoDeviceAvailable
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.utils.Lumber

/**
 * Access goes through getInstance, which returns a no-op implementation until configure succeeds.
 *
 * All client interactions with a chromecast must happen on the main thread.
 * That also includes callbacks from notifying listeners.
 * Failing to follow this rule causes exceptions in the internals of their sdk.
 *
 * Android studio prints such violations to console with unbeautiful log messages.
 * Filter the console for `CalledFromWrongThread` to detect them during runtime.
 */
interface OasisCast {

    companion object {

        private var instance: OasisCast = OasisCastNoop()

        private var nonTestInstance: OasisCast? = null

        private fun setInstance(instance: OasisCast) {
            this.instance = instance
        }

        @JvmStatic
        fun getInstance(): OasisCast {
            return instance
        }

        @JvmStatic
        fun configure(context: Context, configuration: OasisCastConfiguration) {
            // A real implementation is created only once; configure is allowed again while a no-op
            // or mock instance is active.
            if (instance !is OasisCastNoop && instance !is OasisCastMock) {
                Lumber.w("OasisCast is already configured.")
                return
            }
            try {
                // Loaded by name via reflection, so a missing class is caught below and the no-op
                // instance stays in place.
                val clazz = Class.forName(OASIS_CAST_IMPL)
                setInstance(clazz.getDeclaredConstructor(
                    Context::class.java, OasisCastConfiguration::class.java
                ).newInstance(context, configuration) as OasisCast)
            } catch (t: Throwable) {
                // All failures are logged and swallowed; the caller never sees an exception.
                Lumber.e(t, "Error initialising OasisCast")
            }
        }

        @JvmStatic
        fun test(): OasisCastMock {

            // Repeated calls keep the first real instance instead of storing an earlier mock.
            if (instance !is OasisCastMock){

                // Remember non test instance if there is one

                nonTestInstance = instance

            }

            val instance = OasisCastMock()

            setInstance(instance)

            return instance

        }

        @JvmStatic
        fun resetAfterTest() {

            // Does nothing if no real instance was stored, so the mock remains active.
            nonTestInstance?.let { instance ->

                setInstance(instance)

                nonTestInstance = null

            }

        }

    }

    /**
     * @return true if Chromecast support is enabled which means it is accessible via this interface, false otherwise
     */
    val isChromecastFeatureEnabled: Boolean

    fun cast(contentResource: ContentResource)

    fun stop()

    fun play()

    fun pause()

    /**
     * Position is in seconds for on-demand content.
     */
    fun seekTo(seekPosition: Double)

    /**
     * Indicates if an available Chromecast device should be displayed inside the provided context.
     * This method should be called to get the resource id of the MenuItem and subsequently enable the functionality.
     * To get the resource id of the menu item use Menu.getItem().getItemId().
     */
    fun setupChromecastMenuItem(menu: Menu, itemId: Int)

    /**
     * Binds a layout MediaRouteButton to the cast route picker.
     */
    fun setupChromecastButton(mediaRouteButton: MediaRouteButton)

    /**
     * The same lambda instance must be passed to removeListener, since removal matches by identity
     * of the function object.
     */
    fun addListener(listener: (OasisCastState) -> Unit)

    fun removeListener(listener: (OasisCastState) -> Unit)

    /**
     * Returns the current state. Does not need to be called on main thread.
     */
    val currentState: OasisCastState

    /**
     * Should be used for MenuItem, for [MediaRouteButton] there's another overload of this method.
     */
    fun showIntroductoryOverlay(
        activity: Activity,
        menuItem: MenuItem,
        singleTime: Boolean
    )

    /**
     * singleTime defaults to true only in this overload.
     */
    fun showIntroductoryOverlay(
        activity: Activity,
        mediaRouteButton: MediaRouteButton,
        singleTime: Boolean = true
    )

}

/**
 * Serializes the full state through the shared GSON instance.
 */
fun OasisCastState.toJsonString(): String {
    return GSON.toJson(this)
}

/**
 * Any connection state other than NoDeviceAvailable counts as available, including NotConnected,
 * so a device can be offered before a session exists.
 */
val OasisCast.areDevicesAvailable: Boolean
    get() = currentState.connectionState != NoDeviceAvailable

/**
 * Fully qualified name of the real implementation, kept as a string rather than a class reference.
 */
private const val OASIS_CAST_IMPL = "de.renmezo.oasisplayer.cast.OasisCastImpl"
