/*
 * Hands out a random id kept in the default shared preferences, creating and saving it on first
 * use, and drops it when personal data is deleted.
 */
package de.renmezo.core.privacy

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.UUID

private const val KEY_PPID = "ppid"

class PPIDProvider(context: Context) : PersonalDataDeletable {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    fun get(): String {
        var ppid = prefs.getString(KEY_PPID, null) ?: "0"
        if (ppid == "0") {
            // replace the placeholder 0 with a uuid without dashes and persist it
            ppid = UUID.randomUUID().toString().replace("-", "")
            prefs.edit { putString(KEY_PPID, ppid) }
        }
        return ppid
    }

    /**
     * After removal the next get() call creates and stores a fresh 32-character id, so the old one
     * is not reused.
     */
    override fun deletePersonalData() {
        prefs.edit { remove(KEY_PPID) }
    }
}
