package de.renmezo.oasisplayer.player_api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provides Recommendations for a given content resource.
 *
 * It uses an extra-thread instead of the main-thread and allows the use of blocking APIs.
 */
@Suppress("unused")
abstract class JavaRecommendationsProvider : RecommendationsProvider {

    /**
     * provides recommendations based on a blocking API call
     */
    abstract fun provide(forResource: ContentResource): List<ContentResource>

    /**
     * the interface the OasisPlayer uses
     */
    override suspend fun provideRecommendations(forResource: ContentResource)
            = withContext(Dispatchers.IO) { provide(forResource) }
}
