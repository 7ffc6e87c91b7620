/*
 * Registers AppConfigManager with React Native: one instance per React context and no view
 * managers.
 */
package de.renmezo.app_config

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.Collections

class AppConfigPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    mutableListOf(AppConfigManager(reactContext))

  /**
   * Returns an empty list because the config module has no native views.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
    Collections.emptyList()
}
