/*
 * Parcelable, string-backed VasId variant, so it can travel in Android bundles.
 */
package de.renmezo.core.data

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VodVasId(override val value: String) : VasId()
