// Stand-in for Winter DI (io.jentz.winter): the bindings a component holds.
package io.jentz.winter

/** A binding of a component; the graph that holds it turns it into instances. */
interface UnboundService<R : Any> {
    val key: TypeKey<R>

    fun instance(graph: Graph): R

    fun close(graph: Graph) {}
}

/** Builds its instance once per graph, on the first request, and reuses it after that. */
class UnboundSingletonService<R : Any>(
    override val key: TypeKey<R>,
    private val factory: Graph.() -> R,
    private val onPostConstruct: (Graph.(R) -> Unit)?,
    private val onClose: (Graph.(R) -> Unit)?
) : UnboundService<R> {

    @Suppress("UNCHECKED_CAST")
    override fun instance(graph: Graph): R = graph.singletons.getOrPut(key) {
        factory(graph).also { onPostConstruct?.invoke(graph, it) }
    } as R

    @Suppress("UNCHECKED_CAST")
    override fun close(graph: Graph) {
        val instance = graph.singletons[key] as R? ?: return
        onClose?.invoke(graph, instance)
    }
}
