package de.renmezo.magellannative

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * SoLoader looks for the app's native library folder, which Robolectric's app does not have; no
 * native library is loaded here, so starting it does nothing (see robolectric.properties).
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    /**
     * The method is static, like SoLoader.init, so Robolectric swaps it in for that call.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, exoPackage: Boolean) {}
    }
}
