// Stand-in for the maker's JS bridge library (a native JS engine that cannot be had here): a small
// working bridge on Rhino. One JS context lives on the bridge's own thread; Kotlin objects are
// exposed to JS, JS objects are mapped onto Kotlin interfaces (plain calls, suspend calls that
// await a JS value or promise, Kotlin functions passed as JS callbacks, Deferred results as JS
// promises), and JS gets console, timers and an XMLHttpRequest that goes through the configured
// OkHttp client.
package de.renmezo.oasisjsbridge

import android.app.Activity
import android.content.Context as AndroidContext
import android.os.Looper
import android.util.Log
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.valueParameters
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.kotlinFunction
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.json.JsonParser
import java.io.IOException

class JsBridge(private val config: JsBridgeConfig) {

    /** Hears the errors of the bridge, on [coroutineContext] if one is given, else where they occur. */
    abstract class ErrorListener(private val coroutineContext: CoroutineContext? = null) {
        abstract fun onError(error: JsBridgeError)

        internal fun deliver(error: JsBridgeError) {
            val context = coroutineContext ?: return onError(error)
            CoroutineScope(context).launch { onError(error) }
        }
    }

    private lateinit var jsThread: Thread
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "JsBridge").also { it.isDaemon = true; jsThread = it }
    }
    private lateinit var cx: Context
    private lateinit var scope: ScriptableObject
    private val errorListeners = CopyOnWriteArrayList<ErrorListener>()
    private val names = AtomicInteger()
    private val timers = ConcurrentHashMap<Int, java.util.concurrent.Future<*>>()

    @Volatile
    internal var released = false
        private set

    init {
        post {
            try {
                cx = Context.enter().apply {
                    languageVersion = Context.VERSION_ES6
                    optimizationLevel = -1
                }
                scope = cx.initStandardObjects()
                installRuntime()
            } catch (t: Throwable) {
                report(JsBridgeError.StartError(t))
            }
        }
    }

    fun registerErrorListener(listener: ErrorListener) {
        errorListeners.add(listener)
    }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** There is no JS debugger in this stand-in. */
    fun startDebugger(activity: Activity?) {
        Log.i(TAG, "No JS debugger in this bridge")
    }

    fun release() {
        if (released) return
        released = true
        executor.execute {
            timers.values.forEach { it.cancel(false) }
            Context.exit()
        }
        executor.shutdown()
    }

    suspend inline fun <reified T> evaluate(js: String): T = evaluate(js, typeOf<T>()) as T

    suspend fun evaluate(js: String, type: KType?): Any? = onJsThread {
        val value = try {
            evaluateNow(js, "evaluate")
        } catch (t: Throwable) {
            throw JsBridgeError.EvaluationError(js, t)
        }
        fromJs(value, type)
    }

    fun evaluateNoRetVal(js: String) {
        post {
            try {
                evaluateNow(js, "evaluate")
            } catch (t: Throwable) {
                report(JsBridgeError.EvaluationError(js, t))
            }
        }
    }

    /** Evaluates the asset file [filename]; the module flag is not used, files run as scripts. */
    fun evaluateLocalFile(context: AndroidContext, filename: String, asModule: Boolean = false) {
        post {
            try {
                val source = context.assets.open(filename).bufferedReader().use { it.readText() }
                evaluateNow(source, filename)
            } catch (t: Throwable) {
                report(JsBridgeError.JsFileEvaluationError(filename, t))
            }
        }
    }

    /** The value of [jsValue] as [type], after its promise settles when [awaitJsPromise]. */
    suspend fun evaluateJsValue(jsValue: JsValue, type: KType?, awaitJsPromise: Boolean): Any? {
        val value = onJsThread {
            jsValue.error?.let { throw it }
            getGlobal(jsValue.associatedJsName)
        }
        val settled = if (awaitJsPromise) suspendCancellableCoroutine { continuation ->
            post { settle(value, { continuation.resume(it) }, { continuation.resumeWithException(JsBridgeError.JsValueEvaluationError(jsValue.associatedJsName, it)) }) }
        } else value
        return onJsThread { fromJs(settled, type) }
    }

    /** Exposes [obj] to JS as an object whose functions and properties are those of [type]. */
    fun <T : JsToNativeInterface> registerJsToNativeInterface(type: KClass<T>, obj: T): JsValue {
        val name = newGlobalName()
        post {
            try {
                setGlobal(name, NativeObject(obj, type))
            } catch (t: Throwable) {
                report(JsBridgeError.JsToNativeRegistrationError(type, t))
            }
        }
        return JsValue.named(this, name)
    }

    /** Exposes [function] to JS; [types] are its parameter types and then its return type. */
    fun registerJsToNativeFunction(function: kotlin.Function<*>, types: List<KType>): JsValue {
        val name = newGlobalName()
        post { setGlobal(name, functionToJs(function, types.dropLast(1), types.last())) }
        return JsValue.named(this, name)
    }

    /** Maps the JS object of [jsValue] onto [type]; with [check], every function of [type] must exist on it. */
    fun registerNativeToJsInterfaceBlocking(
        jsValue: JsValue,
        type: KClass<out NativeToJsInterface>,
        check: Boolean,
        context: CoroutineContext?
    ): Any {
        // Looked up on the JS thread. Off it, the lookup is queued ahead of every call instead of
        // waited for, so a caller never blocks on a JS thread that waits for that caller.
        val target = lazy {
            val value = getGlobal(jsValue.associatedJsName) as? Scriptable
                ?: throw IllegalArgumentException("${jsValue.associatedJsName} is not a JS object")
            if (check) type.members.filterIsInstance<KFunction<*>>().forEach {
                require(ScriptableObject.getProperty(value, it.name) is Function) { "JS object has no function ${it.name}" }
            }
            value
        }
        if (Thread.currentThread() === jsThread) {
            try {
                target.value
            } catch (t: Throwable) {
                throw JsBridgeError.NativeToJsRegistrationError(type, t)
            }
        } else {
            post {
                try {
                    target.value
                } catch (t: Throwable) {
                    report(JsBridgeError.NativeToJsRegistrationError(type, t))
                }
            }
        }
        return Proxy.newProxyInstance(type.java.classLoader, arrayOf(type.java)) { proxy, method, args ->
            when (method.name) {
                "toString" -> if (args == null) return@newProxyInstance "JS object ${jsValue.associatedJsName} as ${type.simpleName}"
                "hashCode" -> if (args == null) return@newProxyInstance System.identityHashCode(proxy)
                "equals" -> if (args?.size == 1) return@newProxyInstance proxy === args[0]
            }
            callJs(target, method.kotlinFunction!!, args ?: emptyArray())
        }
    }

    // ---- JS thread ----------------------------------------------------------------------------

    internal fun newGlobalName() = "__jsBridgeValue${names.incrementAndGet()}"

    /** Runs [block] on the JS thread, then the promise jobs it queued; errors are the block's own. */
    internal fun post(block: () -> Unit) {
        if (released && Thread.currentThread() !== jsThread) return
        try {
            executor.execute { block(); cx.processMicrotasks() }
        } catch (e: RejectedExecutionException) {
            // released meanwhile
        }
    }

    private fun <T> blocking(block: () -> T): T {
        if (Thread.currentThread() === jsThread) return block()
        try {
            return executor.submit(Callable { block().also { cx.processMicrotasks() } }).get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    private suspend fun <T> onJsThread(block: () -> T): T {
        if (Thread.currentThread() === jsThread) return block()
        return suspendCancellableCoroutine { continuation ->
            try {
                executor.execute {
                    val result = runCatching(block)
                    cx.processMicrotasks()
                    continuation.resumeWith(result)
                }
            } catch (e: RejectedExecutionException) {
                continuation.resumeWithException(e)
            }
        }
    }

    internal fun report(error: JsBridgeError) {
        Log.w(TAG, error.message, error.cause)
        errorListeners.forEach { it.deliver(error) }
    }

    internal fun evaluateNow(js: String, sourceName: String): Any? = cx.evaluateString(scope, js, sourceName, 1, null)

    internal fun getGlobal(name: String): Any? = ScriptableObject.getProperty(scope, name).takeUnless { it === Scriptable.NOT_FOUND }

    internal fun setGlobal(name: String, value: Any?) = ScriptableObject.putProperty(scope, name, value)

    /** Calls [onValue] with [value], or with what it settles to when it is a promise. */
    private fun settle(value: Any?, onValue: (Any?) -> Unit, onError: (Throwable) -> Unit) {
        val then = (value as? Scriptable)?.let { ScriptableObject.getProperty(it, "then") } as? Function
            ?: return onValue(value)
        then.call(cx, scope, value as Scriptable, arrayOf(
            jsFunction { args -> onValue(args.getOrNull(0)); Undefined.instance },
            jsFunction { args -> onError(IllegalStateException("JS promise rejected: ${jsToString(args.getOrNull(0))}")); Undefined.instance }
        ))
    }

    private fun jsToString(value: Any?): String =
        if (value is Scriptable && value !is Function) runCatching { NativeJSON.stringify(cx, scope, value, null, null).toString() }.getOrDefault(value.toString())
        else Context.toString(value)

    private fun jsFunction(body: (Array<Any?>) -> Any?): BaseFunction = object : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? = body(args)
    }.also { ScriptRuntime.setFunctionProtoAndParent(it, scope) }

    /** A JS promise settled by [deferred]. */
    private fun deferredToJs(deferred: Deferred<*>, type: KType?): Any {
        val resolvers = arrayOfNulls<Function>(2)
        val promise = (ScriptableObject.getProperty(scope, "Promise") as Function).construct(cx, scope, arrayOf(
            jsFunction { args -> resolvers[0] = args[0] as Function; resolvers[1] = args[1] as Function; Undefined.instance }))
        deferred.invokeOnCompletion { cause ->
            post {
                if (cause == null) resolvers[0]!!.call(cx, scope, scope, arrayOf(toJs(deferredResult(deferred), type)))
                else resolvers[1]!!.call(cx, scope, scope, arrayOf(cause.toString()))
            }
        }
        return promise
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun deferredResult(deferred: Deferred<*>) = deferred.getCompleted()

    @Suppress("UNCHECKED_CAST")
    private fun functionToJs(function: kotlin.Function<*>, parameters: List<KType>, returnType: KType?) = jsFunction { args ->
        val values = parameters.mapIndexed { i, type -> fromJs(args.getOrNull(i), type) }
        val result = try {
            when (values.size) {
                0 -> (function as () -> Any?)()
                1 -> (function as (Any?) -> Any?)(values[0])
                2 -> (function as (Any?, Any?) -> Any?)(values[0], values[1])
                else -> (function as (Any?, Any?, Any?) -> Any?)(values[0], values[1], values[2])
            }
        } catch (t: Throwable) {
            throw callError(JsBridgeError.JsToNativeCallError(function.toString(), t))
        }
        toJs(result, returnType)
    }

    private fun callError(error: JsBridgeError): Throwable {
        report(error)
        return ScriptRuntime.constructError("Error", error.message)
    }

    /** Kotlin value to JS, as [type] says where the value alone does not. */
    private fun toJs(value: Any?, type: KType?): Any? = when (value) {
        null -> null
        Unit -> Undefined.instance
        is JsonObjectWrapper -> if (value === JsonObjectWrapper.Undefined) Undefined.instance else JsonParser(cx, scope).parseValue(value.jsonString)
        is JsValue -> getGlobal(value.associatedJsName)
        is String, is Boolean -> value
        is Number -> value.toDouble()
        is Deferred<*> -> deferredToJs(value, type?.arguments?.firstOrNull()?.type)
        is kotlin.Function<*> -> type?.arguments?.map { it.type }
            ?.let { functionToJs(value, it.dropLast(1).filterNotNull(), it.last()) }
            ?: throw IllegalArgumentException("No type for the function $value")
        is Array<*> -> cx.newArray(scope, value.map { toJs(it, type?.arguments?.firstOrNull()?.type) }.toTypedArray())
        is Iterable<*> -> cx.newArray(scope, value.map { toJs(it, type?.arguments?.firstOrNull()?.type) }.toTypedArray())
        is Map<*, *> -> JsonParser(cx, scope).parseValue(JsonObjectWrapper.toJson(value).toString())
        else -> Context.javaToJS(value, scope)
    }

    /** JS value to Kotlin, as [type] asks. */
    private fun fromJs(value: Any?, type: KType?): Any? {
        val kClass = type?.classifier as? KClass<*>
        if (value == null || value is Undefined) return when {
            kClass == Unit::class || kClass == Any::class && type?.isMarkedNullable == false -> Unit
            kClass == JsonObjectWrapper::class && type?.isMarkedNullable == false -> JsonObjectWrapper.Undefined
            kClass == JsValue::class -> JsValue.named(this, newGlobalName())
            else -> null
        }
        if (kClass?.java?.isArray == true) {
            val elementType = type.arguments.first().type
            val elements = (value as NativeArray).map { fromJs(it, elementType) }
            val array = java.lang.reflect.Array.newInstance((elementType?.classifier as KClass<*>).java, elements.size)
            elements.forEachIndexed { i, element -> java.lang.reflect.Array.set(array, i, element) }
            return array
        }
        return when (kClass) {
            Unit::class -> Unit
            String::class -> Context.toString(value)
            Boolean::class -> Context.toBoolean(value)
            Int::class -> Context.toNumber(value).toInt()
            Long::class -> Context.toNumber(value).toLong()
            Double::class -> Context.toNumber(value)
            Float::class -> Context.toNumber(value).toFloat()
            JsonObjectWrapper::class -> JsonObjectWrapper(NativeJSON.stringify(cx, scope, value, null, null).toString())
            JsValue::class -> JsValue.named(this, newGlobalName()).also { setGlobal(it.associatedJsName, value) }
            else -> if (value is Scriptable) PayloadObject.fromJsonString(jsToString(value))?.toMap() ?: jsToString(value)
            else Context.jsToJava(value, Any::class.java)
        }
    }

    /** Calls the function [function] of [target] with the Kotlin [args]. */
    @Suppress("UNCHECKED_CAST")
    private fun callJs(target: Lazy<Scriptable>, function: KFunction<*>, args: Array<Any?>): Any? {
        val parameters = function.valueParameters
        val call = {
            val jsFunction = ScriptableObject.getProperty(target.value, function.name) as? Function
                ?: throw IllegalStateException("JS object has no function ${function.name}")
            jsFunction.call(cx, scope, target.value, parameters.mapIndexed { i, p -> toJs(args[i], p.type) }.toTypedArray())
        }
        if (function.isSuspend) {
            val continuation = (args.last() as Continuation<Any?>).intercepted()
            post {
                try {
                    settle(call(), { continuation.resume(fromJs(it, function.returnType)) },
                        { continuation.resumeWithException(JsBridgeError.NativeToJsCallError(function.name, it)) })
                } catch (t: Throwable) {
                    continuation.resumeWithException(JsBridgeError.NativeToJsCallError(function.name, t))
                }
            }
            return COROUTINE_SUSPENDED
        }
        if (function.returnType.classifier == Unit::class) {
            val fireAndForget = {
                try {
                    call()
                } catch (t: Throwable) {
                    report(JsBridgeError.NativeToJsCallError(function.name, t))
                }
            }
            if (Thread.currentThread() === jsThread) fireAndForget() else post { fireAndForget() }
            return null
        }
        return try {
            blocking { fromJs(call(), function.returnType) }
        } catch (t: Throwable) {
            throw JsBridgeError.NativeToJsCallError(function.name, t)
        }
    }

    /** A Kotlin object as JS sees it: the public functions and properties of its type. */
    private inner class NativeObject(private val target: Any, type: KClass<*>) : ScriptableObject() {
        private val functions = type.members.filterIsInstance<KFunction<*>>()
            .filter { it.visibility == KVisibility.PUBLIC }.groupBy { it.name }
        @Suppress("UNCHECKED_CAST")
        private val properties = type.members.filterIsInstance<KProperty1<Any, *>>()
            .filter { it.visibility == KVisibility.PUBLIC }.associateBy { it.name }
        private val jsFunctions = HashMap<String, Function>()

        init {
            parentScope = scope
            prototype = ScriptableObject.getObjectPrototype(scope)
        }

        override fun getClassName() = "JsToNativeObject"

        override fun has(name: String, start: Scriptable) = name in functions || name in properties || super.has(name, start)

        override fun get(name: String, start: Scriptable): Any? {
            properties[name]?.let { property ->
                property.isAccessible = true
                return toJs(property.get(target), property.returnType) ?: null
            }
            val overloads = functions[name] ?: return super.get(name, start)
            return jsFunctions.getOrPut(name) { jsFunction { args -> call(overloads, args) } }
        }

        private fun call(overloads: List<KFunction<*>>, args: Array<Any?>): Any? {
            val function = overloads.firstOrNull { it.valueParameters.size == args.size } ?: overloads.first()
            function.isAccessible = true
            val parameters = function.parameters
            val values = mapOf(parameters[0] to target) + function.valueParameters
                .filterIndexed { i, p -> i < args.size || !p.isOptional }
                .associateWith { fromJs(args.getOrNull(function.valueParameters.indexOf(it)), it.type) }
            if (function.isSuspend) {
                val result = kotlinx.coroutines.CompletableDeferred<Any?>()
                CoroutineScope(Dispatchers.Unconfined).launch {
                    try {
                        result.complete(function.callSuspendBy(values))
                    } catch (t: Throwable) {
                        result.completeExceptionally(t)
                    }
                }
                return deferredToJs(result, function.returnType)
            }
            val result = try {
                function.callBy(values)
            } catch (t: Throwable) {
                throw callError(JsBridgeError.JsToNativeCallError(function.name, (t as? java.lang.reflect.InvocationTargetException)?.cause ?: t))
            }
            return toJs(result, function.returnType)
        }
    }

    // ---- the JS runtime: console, timers, XMLHttpRequest ---------------------------------------

    private fun installRuntime() {
        setGlobal("__jsBridgeLog", jsFunction { args ->
            Log.println(Context.toNumber(args[0]).toInt(), TAG, args.drop(1).joinToString(" ") { jsToString(it) })
            Undefined.instance
        })
        setGlobal("__jsBridgeSetTimeout", jsFunction { args ->
            val callback = args[0] as Function
            val id = names.incrementAndGet()
            timers[id] = executor.schedule({
                timers.remove(id)
                try {
                    callback.call(cx, scope, scope, emptyArray())
                } catch (t: Throwable) {
                    report(JsBridgeError.EvaluationError("setTimeout callback", t))
                }
                cx.processMicrotasks()
            }, Context.toNumber(args.getOrNull(1)).toLong().coerceAtLeast(0), TimeUnit.MILLISECONDS)
            id
        })
        setGlobal("__jsBridgeClearTimeout", jsFunction { args ->
            timers.remove(Context.toNumber(args.getOrNull(0)).toInt())?.cancel(false)
            Undefined.instance
        })
        setGlobal("__jsBridgeXhr", jsFunction { args -> sendXhr(args); Undefined.instance })
        evaluateNow(RUNTIME_JS, "jsbridge-runtime.js")
    }

    /** args: method, url, headers (JSON), body or null, callback(status, text, headers JSON, error). */
    private fun sendXhr(args: Array<Any?>) {
        val callback = args[4] as Function
        val client = config.xhrConfig.okHttpClient ?: OkHttpClient()
        val request = try {
            val headers = JSONObject(Context.toString(args[2]))
            val body = args[3]?.takeUnless { it is Undefined }?.let {
                RequestBody.create(MediaType.parse(headers.optString("Content-Type", "text/plain")), Context.toString(it))
            }
            // OkHttp's method() throws when GET or HEAD is given a body, or when POST, PUT or
            // PATCH has none. Either case ends in the error callback above. The standard
            // XMLHttpRequest instead drops the body for GET and HEAD and sends an empty one
            // otherwise.
            Request.Builder().url(Context.toString(args[1])).method(Context.toString(args[0]), body).apply {
                headers.keys().forEach { header(it, headers.getString(it)) }
                config.xhrConfig.userAgent?.let { header("User-Agent", it) }
            }.build()
        } catch (t: Throwable) {
            callback.call(cx, scope, scope, arrayOf(0, "", "{}", t.toString()))
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                post { callback.call(cx, scope, scope, arrayOf(0, "", "{}", e.toString())) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.body()?.string() ?: ""
                // A header that the server sent more than once keeps only its last value, since
                // OkHttp's header() returns the last one. The standard XMLHttpRequest joins
                // repeated values with a comma and a space.
                val headers = JSONObject().apply { response.headers().names().forEach { put(it.lowercase(), response.header(it)) } }
                post { callback.call(cx, scope, scope, arrayOf(response.code(), text, headers.toString(), null)) }
            }
        })
    }

    private companion object {
        const val TAG = "JsBridge"

        /**
         * This XMLHttpRequest differs from the standard one in four ways. It keeps one handler per
         * event, so addEventListener replaces the on-type property rather than adding to a list.
         * abort only makes the later callback return early, while the standard cancels the
         * request, resets readyState and fires an abort event. onreadystatechange fires once, at
         * state 4, where the standard also fires it at open and at each later state. A failed
         * request hands onerror an Error rather than a progress event.
         */
        val RUNTIME_JS = """
            var globalThis = this;
            var console = {
              log: function() { __jsBridgeLog.apply(null, [4].concat(Array.prototype.slice.call(arguments))); },
              info: function() { __jsBridgeLog.apply(null, [4].concat(Array.prototype.slice.call(arguments))); },
              debug: function() { __jsBridgeLog.apply(null, [3].concat(Array.prototype.slice.call(arguments))); },
              warn: function() { __jsBridgeLog.apply(null, [5].concat(Array.prototype.slice.call(arguments))); },
              error: function() { __jsBridgeLog.apply(null, [6].concat(Array.prototype.slice.call(arguments))); }
            };
            function setTimeout(callback, delay) {
              var args = Array.prototype.slice.call(arguments, 2);
              return __jsBridgeSetTimeout(function() { callback.apply(null, args); }, delay || 0);
            }
            function clearTimeout(id) { __jsBridgeClearTimeout(id); }
            function XMLHttpRequest() {
              this.readyState = 0; this.status = 0; this.responseText = ''; this.response = null;
              this.responseType = ''; this._requestHeaders = {}; this._responseHeaders = {};
            }
            XMLHttpRequest.prototype.open = function(method, url) {
              this._method = method; this._url = url; this.readyState = 1;
            };
            XMLHttpRequest.prototype.setRequestHeader = function(name, value) { this._requestHeaders[name] = String(value); };
            XMLHttpRequest.prototype.getResponseHeader = function(name) {
              var value = this._responseHeaders[String(name).toLowerCase()];
              return value === undefined ? null : value;
            };
            XMLHttpRequest.prototype.getAllResponseHeaders = function() {
              var headers = this._responseHeaders;
              return Object.keys(headers).map(function(name) { return name + ': ' + headers[name]; }).join('\r\n');
            };
            XMLHttpRequest.prototype.addEventListener = function(type, listener) { this['on' + type] = listener; };
            XMLHttpRequest.prototype.abort = function() { this._aborted = true; };
            XMLHttpRequest.prototype.send = function(body) {
              var xhr = this;
              __jsBridgeXhr(this._method, this._url, JSON.stringify(this._requestHeaders), body == null ? null : String(body),
                function(status, text, headers, error) {
                  if (xhr._aborted) return;
                  xhr.readyState = 4;
                  if (error) {
                    if (xhr.onreadystatechange) xhr.onreadystatechange();
                    if (xhr.onerror) xhr.onerror(new Error(error));
                    return;
                  }
                  xhr.status = status; xhr.responseText = text; xhr._responseHeaders = JSON.parse(headers);
                  xhr.response = xhr.responseType === 'json' ? JSON.parse(text) : text;
                  if (xhr.onreadystatechange) xhr.onreadystatechange();
                  if (xhr.onload) xhr.onload();
                });
            };
        """.trimIndent()
    }
}
