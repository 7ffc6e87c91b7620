/*
 * Fills the service's interactor field from the graph's ChannelSubscriptionInteractor entry, keyed
 * by class with a null qualifier.
 */
package de.renmezo.googlediscovery.channelapi

import io.jentz.winter.ClassTypeKey
import io.jentz.winter.Graph
import io.jentz.winter.inject.MembersInjector

class SyncProgramsJobService_WinterMembersInjector :
  MembersInjector<SyncProgramsJobService> {
	override fun inject(graph: Graph, target: SyncProgramsJobService) {
		target.interactor =
			graph.instanceByKey(ClassTypeKey(ChannelSubscriptionInteractor::class.java, null))
	}
}
