/*
 * Calls deletePersonalData on each given PersonalDataDeletable in the order passed and logs each
 * result at debug level.
 */
package de.renmezo.core.privacy

import timber.log.Timber

class PersonalDataDeletableInteractor(private vararg val personalDataDeletables: PersonalDataDeletable) {

    fun delete() {
        personalDataDeletables.forEach {
            try {
                it.deletePersonalData()
                Timber.d("Deleted personal data from `${it::class.java.simpleName}`.")
            } catch (throwable: Throwable) {
                Timber.d(throwable, "Error deleting personal data from `${it::class.java.simpleName}`.")
            }
        }
    }
}
