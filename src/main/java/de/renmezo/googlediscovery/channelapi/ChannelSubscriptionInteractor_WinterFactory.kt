/*
 * Builds and registers ChannelSubscriptionInteractor for the Winter dependency graph: invoke
 * resolves the three constructor arguments from the graph, and register adds this factory to a
 * component as a singleton service keyed by the class.
 */
package de.renmezo.googlediscovery.channelapi

import android.content.Context

import de.renmezo.googlediscovery.channelapi.repository.AppRepository
import de.renmezo.seventv.db.AppDb

import io.jentz.winter.ClassTypeKey
import io.jentz.winter.Component
import io.jentz.winter.Graph
import io.jentz.winter.TypeKey
import io.jentz.winter.UnboundSingletonService
import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.Factory

class ChannelSubscriptionInteractor_WinterFactory : Factory<ChannelSubscriptionInteractor> {

    override fun invoke(graph: Graph): ChannelSubscriptionInteractor {
        // Each dependency is looked up by its class with no qualifier, in constructor parameter
        // order.
        val instance = ChannelSubscriptionInteractor(
            graph.instanceByKey(ClassTypeKey(Context::class.java, null)),
            graph.instanceByKey(ClassTypeKey(AppDb::class.java, null)),
            graph.instanceByKey(ClassTypeKey(AppRepository::class.java, null))
        )
        return instance
    }

    override fun register(builder: Component.Builder, override: Boolean): TypeKey<ChannelSubscriptionInteractor> {
        // Checks that the component carries the ApplicationScope qualifier the class is annotated
        // with.
        builder.checkComponentQualifier(ApplicationScope::class)
        val typeKey = ClassTypeKey(ChannelSubscriptionInteractor::class.java, null)
        builder.register(UnboundSingletonService(typeKey, this, null, null), override)
        return typeKey
    }
}
