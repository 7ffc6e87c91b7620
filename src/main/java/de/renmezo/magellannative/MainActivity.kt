/*
 * Hosts the React Native root component and passes device orientation changes to JavaScript.
 * onCreate injects dependencies through Winter and shows the splash screen over the React view.
 * Intents that arrive while the activity is running are checked for a view action and logged.
 * Configuration changes are turned into onOrientationChange events carrying LANDSCAPE or PORTRAIT.
 */
package de.renmezo.magellannative

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.jentz.winter.Winter
import io.reactivex.disposables.Disposable
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

    var disposable: Disposable? = null

    /**
     * Must match the name under which the JavaScript bundle registers its root component.
     */
    override fun getMainComponentName(): String = "magellannative"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Winter.inject(this)
        SplashScreen.show(this, R.style.SplashTheme)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        Log.e("MainActivity", "appLinkAction1")

        val appLinkAction = intent.action
        val appLinkData: Uri? = intent.data

        if (Intent.ACTION_VIEW == appLinkAction) {
            Log.e("MainActivity", "appLinkAction" + appLinkData?.lastPathSegment)
        }
    }

    /**
     * The React context is read before super runs. It is null until React has finished starting,
     * and in that case no event is sent.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val reactInstanceManager: ReactInstanceManager = reactNativeHost.reactInstanceManager
        val context: ReactContext? = reactInstanceManager.currentReactContext
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (context != null) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("onOrientationChange", "LANDSCAPE")
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (context != null) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("onOrientationChange", "PORTRAIT")
            }
        }
    }
}
