/*
 * Keeps a brand and country config in memory for JavaScript and writes typed values to the app's
 * default SharedPreferences. setConfig replaces the config and getConfig returns it as a map
 * resolved on a promise. The setPref methods only write values and offer no way to read them back.
 */
package de.renmezo.app_config

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "AppConfigManager")
class AppConfigManager(private val ctx: ReactApplicationContext) :
        ReactContextBaseJavaModule(ctx) {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * These defaults hold until setConfig is first called, so an early getConfig resolves brand
     * "prosieben" and country "de".
     */
    data class Config(val brand: String = "prosieben", val country: String = "de")

    /**
     * Held only in this instance and not persisted, so it returns to the defaults whenever the
     * module is created again.
     */
    var config: Config = Config()

    @ReactMethod
    fun setConfig(brand: String, country: String) {
        config = Config(brand, country)
    }

    @ReactMethod
    fun getConfig(promise: Promise) {
        // A new map is built on each call, always with exactly the keys brand and country.
        val params: WritableMap = WritableNativeMap()
        params.putString("brand", config.brand)
        params.putString("country", config.country)
        promise.resolve(params)
    }

    @ReactMethod
    fun setPrefString(key: String, value: String) {
        // apply() writes to disk in the background and returns at once, and reads in the same
        // process see the new value straight away.
        sharedPreferences.edit().putString(key, value).apply()
    }

    @ReactMethod
    fun setPrefInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    @ReactMethod
    fun setPrefLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    @ReactMethod
    fun setPrefBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun getName() = "AppConfigManager"
}
