// Stand-in for the maker's JS bridge library (see JsBridge): the errors it reports.
package de.renmezo.oasisjsbridge

import kotlin.reflect.KClass

sealed class JsBridgeError(message: String?, cause: Throwable?) : Throwable(message, cause) {

    class StartError(cause: Throwable?) : JsBridgeError("The JS bridge could not start", cause)

    class EvaluationError(val jsCode: String, cause: Throwable?) :
        JsBridgeError("Error while evaluating JS code: ${cause?.message}", cause)

    class JsFileEvaluationError(val fileName: String, cause: Throwable?) :
        JsBridgeError("Error while evaluating JS file $fileName: ${cause?.message}", cause)

    class JsToNativeRegistrationError(val type: KClass<*>, cause: Throwable? = null, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Error while registering $type in JS", cause)

    class NativeToJsRegistrationError(val type: KClass<*>, cause: Throwable? = null, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Error while mapping a JS value onto $type", cause)

    class JsValueEvaluationError(val jsName: String, cause: Throwable? = null, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Error while evaluating JS value $jsName: ${cause?.message}", cause)

    class JsToNativeCallError(val name: String, cause: Throwable?) :
        JsBridgeError("Error in native function $name called from JS: $cause", cause)

    class NativeToJsCallError(val name: String, cause: Throwable?) :
        JsBridgeError("Error in JS function $name called from native code: ${cause?.message}", cause)
}
