/*
 * Exposes to React Native JavaScript a module named DeepLinking whose one promise-based method
 * reports the URL schemes the app handles, read from string resources.
 */
package de.renmezo.deep_linking

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.module.annotations.ReactModule

import de.renmezo.sat1.R

@ReactModule(name = "DeepLinking")
class DeepLinkingManager(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    /**
     * Resolves with three strings in a fixed order: new auth scheme, deep link scheme, shoppable
     * scheme. It never rejects.
     */
    @ReactMethod
    fun getUrls(promise: Promise) {
        val array: WritableArray = Arguments.createArray()
        array.pushString(ctx.getString(R.string.auth_scheme_new))
        array.pushString(ctx.getString(R.string.deep_link_scheme))
        array.pushString(ctx.getString(R.string.shoppable_scheme))
        promise.resolve(array)
    }

    override fun getName(): String {
        return "DeepLinking"
    }
}
