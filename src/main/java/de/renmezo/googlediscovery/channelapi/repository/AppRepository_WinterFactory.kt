/*
 * Lets the Winter injector build AppRepository: invoke takes VideoRepository and Brand from the
 * graph, and register binds the result as a singleton.
 */
package de.renmezo.googlediscovery.channelapi.repository

import de.renmezo.core.data.Brand
import de.renmezo.core.repository.VideoRepository

import io.jentz.winter.Component
import io.jentz.winter.Graph
import io.jentz.winter.TypeKey
import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.Factory

public class AppRepository_WinterFactory : Factory<AppRepository> {
  public override operator fun invoke(graph: Graph): AppRepository = AppRepository(
      graph.instance<VideoRepository>(),
      graph.instance<Brand>())

  public override fun register(builder: Component.Builder, override: Boolean): TypeKey<AppRepository>
      {
    // Checks the builder against ApplicationScope, matching the class annotation, before adding
    // the binding.
    builder.checkComponentQualifier(ApplicationScope::class)
    // As a singleton, the graph calls invoke once and reuses that instance afterwards.
    return builder.singleton(override = override, factory = this)
  }
}
