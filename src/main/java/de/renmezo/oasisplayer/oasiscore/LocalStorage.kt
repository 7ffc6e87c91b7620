package de.renmezo.oasisplayer.oasiscore

import android.content.Context
import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * The `localStorage` that the JS core keeps its user settings in.
 */
interface LocalStorageInteface : JsToNativeInterface {
    /**
     * Null when the key is absent.
     */
    fun getItem(key: JsonObjectWrapper): JsonObjectWrapper?
    fun setItem(key: JsonObjectWrapper, value: JsonObjectWrapper)
    fun removeItem(key: JsonObjectWrapper)
    fun clear()
}

/**
 * Keeps the JS core's storage in the app's SharedPreferences; keys and values are stored as their
 * JSON text.
 */
class LocalStorage(context: Context) : LocalStorageInteface {

    /**
     * A separate preferences file from the tracking storage, so each clear() stays within its own
     * store.
     */
    private val preferences = context.getSharedPreferences("oasis_local_storage", Context.MODE_PRIVATE)

    override fun getItem(key: JsonObjectWrapper): JsonObjectWrapper? =
        preferences.getString(key.jsonString, null)?.let(::JsonObjectWrapper)

    /**
     * apply() writes to disk in the background, but a read in this process right after already
     * sees the new value.
     */
    override fun setItem(key: JsonObjectWrapper, value: JsonObjectWrapper) {
        preferences.edit().putString(key.jsonString, value.jsonString).apply()
    }

    override fun removeItem(key: JsonObjectWrapper) {
        preferences.edit().remove(key.jsonString).apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
