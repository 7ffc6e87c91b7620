package de.renmezo.core.data

import kotlinx.parcelize.Parcelize

/**
 * id for live-pages
 */
@Parcelize
data class LiveVasId(override val value: String) : VasId()
