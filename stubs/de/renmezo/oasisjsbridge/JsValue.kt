// Stand-in for the maker's JS bridge library (see JsBridge): a JS value kept in the bridge under a
// global name; toString() gives that name, so the value can be used inside JS source.
package de.renmezo.oasisjsbridge

import kotlin.reflect.KClass

class JsValue private constructor(private val bridge: JsBridge, val associatedJsName: String, @Suppress("UNUSED_PARAMETER") named: Unit) {

    /** Evaluates [jsCode] in the bridge and keeps the result. */
    constructor(jsBridge: JsBridge, jsCode: String) : this(jsBridge, jsBridge.newGlobalName(), Unit) {
        jsBridge.post {
            try {
                jsBridge.setGlobal(associatedJsName, jsBridge.evaluateNow(jsCode, associatedJsName))
            } catch (t: Throwable) {
                error = JsBridgeError.JsValueEvaluationError(associatedJsName, t)
                jsBridge.report(error!!)
            }
        }
    }

    /** Why the value could not be evaluated, if it could not. */
    @Volatile
    internal var error: JsBridgeError? = null

    /** The bridge, or null once it is released. */
    val jsBridge: JsBridge?
        get() = bridge.takeUnless { it.released }

    /** Values stay in the bridge until it is released, so there is nothing to hold. */
    fun hold() {}

    fun assignToGlobal(name: String) {
        bridge.post { bridge.setGlobal(name, bridge.getGlobal(associatedJsName)) }
    }

    /** Maps the JS object onto [type]; with [check], every function of [type] must exist on it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : NativeToJsInterface> mapToNative(type: KClass<T>, check: Boolean = false): T =
        bridge.registerNativeToJsInterfaceBlocking(this, type, check, null) as T

    override fun toString() = associatedJsName

    internal companion object {
        /** The value that the bridge keeps under the global [name]. */
        fun named(bridge: JsBridge, name: String) = JsValue(bridge, name, Unit)
    }
}
