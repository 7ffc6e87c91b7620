/*
 * Contract for objects that hold personal data and can erase it.
 */
package de.renmezo.core.privacy

interface PersonalDataDeletable {

    fun deletePersonalData()
}
