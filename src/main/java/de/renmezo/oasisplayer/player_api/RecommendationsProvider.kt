package de.renmezo.oasisplayer.player_api

/**
 * Interface to define someone or something that can provide an ordered list (index 0 being the "most relevant"
 * recommendation) of [ContentResource]s which are considered to be similar to a given [ContentResource].
 *
 * The implementation of this interface is allowed to do anything required to determine the recommendation list.
 * This includes IO (APIs etc.) etc.
 */
interface RecommendationsProvider {

    /**
     * Provides a list of [ContentResource]s to be recommended for the [forResource] given in the argument (meaning the
     * [ContentResource] that is currently playing).
     *
     * @param forResource The [ContentResource] that is currently playing / for which this method should provide recommendations.
     * @return An ordered list (index 0 being the "most relevant" recommendation) of recommended [ContentResource]s. May be empty, never null.
     */
    suspend fun provideRecommendations(forResource: ContentResource): List<ContentResource>
}
