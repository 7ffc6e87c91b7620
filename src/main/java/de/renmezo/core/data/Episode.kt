/*
 * Episode with airings and an optional number; title reads the "default" key of titles, else null.
 */
package de.renmezo.core.data

data class Episode(
    val airdates: List<Airdate>,
    val number: Int?,
    val titles: Map<String, String>?,
) {
    val title: String?
        get() = titles?.get("default")
}
