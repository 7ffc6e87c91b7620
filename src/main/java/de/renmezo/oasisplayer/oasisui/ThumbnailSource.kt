/*
 * Data class bundling a thumbnail id, format and url string.
 */
package de.renmezo.oasisplayer.oasisui

data class ThumbnailSource(val id: String, val format: String, val url: String) {
}
