package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import de.renmezo.oasisplayer.cast.OasisCastConnectionState.NoDeviceAvailable
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * All client interactions with a chromecast must happen on the main thread.
 * That also includes callbacks from notifying listeners.
 * Failing to follow this rule causes exceptions in the internals of their sdk.
 *
 * Android studio prints such violations to console with unbeautiful log messages.
 * Filter the console for `CalledFromWrongThread` to detect them during runtime.
 */
interface OasisCast {

    /**
     * Binds a layout MediaRouteButton to the cast route picker.
     */
    fun setupChromecastButton(mediaRouteButton: MediaRouteButton)

    /**
     * Indicates if an available Chromecast device should be displayed inside the provided context.
     * This method should be called to get the resource id of the MenuItem and subsequently enable the functionality.
     * To get the resource id of the menu item use Menu.getItem().getItemId().
     */
    fun setupChromecastMenuItem(menu: Menu, chromecastButtonResourceId: Int)

    /**
     * Should be used for MenuItem, for [MediaRouteButton] there's another overload of this method.
     */
    fun showIntroductoryOverlay(activity: Activity, menuItem: MenuItem, singleTime: Boolean)

    fun showIntroductoryOverlay(activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean)

    fun cast(contentResource: ContentResource)

    fun play()

    fun pause()

    fun stop()

    /**
     * Position is in seconds for on-demand content.
     */
    fun seekTo(seekPosition: Double)

    /**
     * The same lambda instance must be passed to removeListener, since removal matches by identity
     * of the function object.
     */
    fun addListener(listener: (state: OasisCastState) -> Unit)

    fun removeListener(listener: (state: OasisCastState) -> Unit)

    /**
     * Returns true if the Chromecast feature is enabled.
     */
    val isChromecastFeatureEnabled: Boolean

    /**
     * Returns the current state. Does not need to be called on main thread.
     */
    val currentState: OasisCastState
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
