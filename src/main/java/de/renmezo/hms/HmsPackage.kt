/*
 * Packages the HMS availability module so a React Native host can register it; MainApplication
 * adds this package to its list of packages.
 */
package de.renmezo.hms

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class HmsPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            mutableListOf<NativeModule>(HmsManager(reactContext))
    /**
     * The package supplies no native views, only the module above.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
            emptyList()
}
