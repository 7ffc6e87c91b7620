/*
 * Parcelable inline wrapper that keeps brand ids as strings distinct from other strings.
 */
package de.renmezo.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class BrandId(val value: String) : Parcelable
