/*
 * Tells the Winter graph how to build VideoRepository. invoke creates it with the VideoApi
 * instance looked up by class key with no qualifier. register adds it under its own class key as a
 * singleton service and returns that key.
 */
package de.renmezo.core.repository

import io.jentz.winter.ClassTypeKey
import io.jentz.winter.Component
import io.jentz.winter.Graph
import io.jentz.winter.TypeKey
import io.jentz.winter.UnboundSingletonService
import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.Factory

class VideoRepository_WinterFactory : Factory<de.renmezo.core.repository.VideoRepository> {
    override fun invoke(graph: Graph): de.renmezo.core.repository.VideoRepository {
        return VideoRepository(
            api = graph.instanceByKey(ClassTypeKey(VideoApi::class.java, null)),
        )
    }
    
    override fun register(builder: Component.Builder, override: Boolean): TypeKey<de.renmezo.core.repository.VideoRepository> {
        // Checks that the component being built carries the ApplicationScope qualifier, the one
        // VideoRepository is annotated with.
        builder.checkComponentQualifier(ApplicationScope::class)
        val key = ClassTypeKey(de.renmezo.core.repository.VideoRepository::class.java, null)
        val service = UnboundSingletonService(key, this, null, null)
        builder.register(service, override)
        return key
    }
    
}
