package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.utils.Lumber

/**
 * Access goes through getInstance, which returns a no-op implementation until configure succeeds.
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
                val clazz = Class.forName("de.renmezo.oasisplayer.cast.OasisCastImpl")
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
    fun isChromecastFeatureEnabled(): Boolean

    fun cast(contentResource: ContentResource)

    fun stop()

    fun play()

    fun pause()

    fun seekTo(seekPosition: Double)

    fun setupChromecastMenuItem(menu: Menu, itemId: Int)

    fun setupChromecastButton(mediaRouteButton: MediaRouteButton)

    fun addListener(listener: (OasisCastState) -> Unit)

    fun removeListener(listener: (OasisCastState) -> Unit)

    fun getCurrentState(): OasisCastState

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
