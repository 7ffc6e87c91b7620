// Stand-in for the maker's JS bridge library (see JsBridge): the marker interfaces.
package de.renmezo.oasisjsbridge

/** A Kotlin object that JS may call (see JsBridge.registerJsToNativeInterface). */
interface JsToNativeInterface

/** A Kotlin interface that a JS object is mapped onto (see JsBridge.registerNativeToJsInterfaceBlocking). */
interface NativeToJsInterface
