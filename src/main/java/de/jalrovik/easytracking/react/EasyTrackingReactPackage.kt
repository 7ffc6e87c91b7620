/*
 * Supplies React Native with this library's one native module.
 */
package de.jalrovik.easytracking.react

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.Collections

/**
 * Registers EasyTrackingReactModule with React Native; no view managers.
 */
class EasyTrackingReactPackage : ReactPackage {
  /**
   * Builds a new module on each call, bound to the context it is given.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    mutableListOf(EasyTrackingReactModule(reactContext))

  /**
   * The list is immutable, so adding to the returned list throws.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
    Collections.emptyList()
}
