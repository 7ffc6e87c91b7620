package de.renmezo.oasisplayer.player_api

/**
 * An interface for enrichment of ContentResource objects.
 */
interface ContentResourceEnhancer {
	/**
	 * May return the same object or a new copy.
	 */
	suspend fun enhanceContentResource(contentResource: ContentResource): ContentResource
}
