/*
 * Runs the app's React Native native modules without a JS runtime. `module` builds a package's
 * modules on a Robolectric application context and picks one by its JS name. `call` finds the
 * single `@ReactMethod` with a given name by reflection and invokes it. `resolve` adds a `Promise`
 * as the last argument and returns the value the method resolves. The tests use these helpers to
 * check the config defaults and writes, preference storage, the deep-link scheme list, and Huawei
 * service detection through the shadow package manager.
 */
package de.renmezo.modules

import android.content.pm.PackageInfo
import androidx.preference.PreferenceManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import de.renmezo.app_config.AppConfigPackage
import de.renmezo.deep_linking.DeepLinkingPackage
import de.renmezo.hms.HmsPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calls a module's @ReactMethod by name, as the React Native host does for JS. */
fun NativeModule.call(method: String, vararg args: Any?) {
    // `single` throws if no annotated method has this name or if it is overloaded. The arguments
    // must fit the Java parameter types after boxing; for example, `3` becomes an `Integer` for
    // `setPrefInt`.
    javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        .invoke(this, *args)
}

/** The module of that name among the package's native modules. */
fun ReactPackage.module(name: String): NativeModule =
    createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication())).single { it.name == name }

/**
 * The promise goes last, where React Native places it for promise methods, and `getValue(5)` hands
 * back what the method resolved it with.
 */
fun NativeModule.resolve(method: String, vararg args: Any?): Any? =
    Promise().also { call(method, *args, it) }.getValue(5)

@RunWith(RobolectricTestRunner::class)
class ReactModulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appConfigHasDefaultsThenKeepsWhatJsSets() {
        // One module instance is kept for the whole test, because each `module` call builds new
        // modules on a new context.
        val module = AppConfigPackage().module("AppConfigManager")

        // `toHashMap` turns the bridge map into a plain map so it can be compared with `mapOf`.
        // Before any `setConfig`, the module reports these defaults.
        assertEquals(mapOf("brand" to "prosieben", "country" to "de"), (module.resolve("getConfig") as ReadableMap).toHashMap())
        module.call("setConfig", "sat1", "at")
        assertEquals(mapOf("brand" to "sat1", "country" to "at"), (module.resolve("getConfig") as ReadableMap).toHashMap())
    }

    @Test
    fun appConfigPrefsLandInDefaultPreferences() {
        val module = AppConfigPackage().module("AppConfigManager")

        module.call("setPrefString", "s", "v")
        module.call("setPrefInt", "i", 3)
        // The three setters write different value types, and each must land in the app's default
        // `SharedPreferences` under the given key.
        module.call("setPrefBoolean", "b", true)

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("v", prefs.getString("s", null))
        assertEquals(3, prefs.getInt("i", 0))
        assertEquals(true, prefs.getBoolean("b", false))
    }

    @Test
    fun deepLinkingGivesTheThreeSchemesInOrder() {
        val urls = DeepLinkingPackage().module("DeepLinking").resolve("getUrls") as ReadableArray

        // The order of the list matters: `toArrayList` keeps the array's order, and the assertion
        // compares lists element by element.
        assertEquals(listOf("magellanauth", "magellan", "magellanshop"), urls.toArrayList())
    }

    @Test
    fun hmsIsAvailableOnlyWithItsCorePackage() {
        val module = HmsPackage().module("Hms")
        // With no `com.huawei.hwid` package installed, the check resolves to false.
        assertEquals(false, module.resolve("isHMSAvailable"))

        // A `PackageInfo` with only a package name is enough for the shadow package manager to
        // report the package as installed. That flips the same module instance to true, so the
        // check is made on every call, not once.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })

        assertEquals(true, module.resolve("isHMSAvailable"))
    }
}
