/*
 * Registers the notification toggle with React Native: one ToggleNotificationManager per React
 * context and no view managers.
 */
package de.renmezo.PushNotification

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.Collections

class ToggleNotificationPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    mutableListOf(ToggleNotificationManager(reactContext))

  /**
   * Returns an empty list because this module has no native UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
    Collections.emptyList()
}
