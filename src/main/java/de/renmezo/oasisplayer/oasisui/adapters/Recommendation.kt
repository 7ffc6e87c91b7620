/*
 * Immutable value holding an index and nullable title, subtitle, duration, age restriction and
 * thumbnail URL.
 */
package de.renmezo.oasisplayer.oasisui.adapters

data class Recommendation(
        val index: Int,
        val title: String?,
        val subtitle: String?,
        val duration: Double?,
        val ageRestriction: Int?,
        val thumbnailUrl: String?
)
