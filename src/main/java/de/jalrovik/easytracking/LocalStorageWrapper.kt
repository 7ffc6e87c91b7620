/*
 * Backs the JS storage calls with one private preferences file. Each write opens a new editor and
 * calls apply(), which returns before the data reaches disk.
 */
package de.jalrovik.easytracking

import android.content.Context
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * The JS `localStorage`, kept in the app's SharedPreferences; keys and values are stored as their
 * JSON text.
 */
class LocalStorageWrapper(context: Context) : LocalStorageWrapperInterface {

    /**
     * Every instance created with this name shares the same file, so clear() removes the items of
     * all of them.
     */
    private val preferences = context.getSharedPreferences("easytracking_local_storage", Context.MODE_PRIVATE)

    /**
     * A key that was never set gives null, not an empty wrapper.
     */
    override fun getItem(keyName: JsonObjectWrapper): JsonObjectWrapper? =
        preferences.getString(keyName.jsonString, null)?.let(::JsonObjectWrapper)

    override fun setItem(keyName: JsonObjectWrapper, keyValue: JsonObjectWrapper) {
        preferences.edit().putString(keyName.jsonString, keyValue.jsonString).apply()
    }

    override fun removeItem(keyName: JsonObjectWrapper) {
        preferences.edit().remove(keyName.jsonString).apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
