// Stand-in for Winter DI (io.jentz.winter): the object graph opened from a component.
package io.jentz.winter

import io.jentz.winter.inject.MembersInjector

/** Instances of a component's bindings; a key not bound here is looked up in the parent graph. */
class Graph internal constructor(val parent: Graph?, val component: Component) {

    internal val singletons = HashMap<TypeKey<*>, Any>()
    private val subgraphs = LinkedHashMap<Any, Graph>()

    var isClosed = false
        private set

    fun <R : Any> instanceByKey(key: TypeKey<R>): R =
        instanceOrNullByKey(key) ?: throw WinterException("No binding for `$key`.")

    @Suppress("UNCHECKED_CAST")
    fun <R : Any> instanceOrNullByKey(key: TypeKey<R>): R? {
        if (isClosed) throw WinterException("Graph is already closed.")
        val service = component.registry[key] as UnboundService<R>? ?: return parent?.instanceOrNullByKey(key)
        return service.instance(this)
    }

    inline fun <reified R : Any> instance(qualifier: Any? = null): R =
        instanceByKey(ClassTypeKey(R::class.java, qualifier))

    /**
     * The open subgraph of the subcomponent [subcomponentQualifier] under [identifier], or a new
     * one with the bindings of [block] added.
     */
    fun getOrOpenSubgraph(
        subcomponentQualifier: Any,
        identifier: Any = subcomponentQualifier,
        block: (Component.Builder.() -> Unit)? = null
    ): Graph = subgraphs.getOrPut(identifier) {
        val subcomponent = component.subcomponents[subcomponentQualifier]
            ?: throw WinterException("Subcomponent `$subcomponentQualifier` doesn't exist.")
        Graph(this, subcomponent.derive(block))
    }

    fun closeSubgraphIfOpen(identifier: Any) {
        subgraphs.remove(identifier)?.close()
    }

    fun close() {
        if (isClosed) return
        subgraphs.values.toList().forEach { it.close() }
        subgraphs.clear()
        component.registry.values.forEach { it.close(this) }
        isClosed = true
    }

    /** Injects the members of [instance] through its `<Class>_WinterMembersInjector`, if it has one. */
    @Suppress("UNCHECKED_CAST")
    fun inject(instance: Any) {
        val injector = try {
            Class.forName(instance.javaClass.name + "_WinterMembersInjector")
        } catch (e: ClassNotFoundException) {
            return
        }
        (injector.getDeclaredConstructor().newInstance() as MembersInjector<Any>).inject(this, instance)
    }

    companion object {
        @JvmStatic
        fun open(component: Component, block: (Component.Builder.() -> Unit)?) = Graph(null, component.derive(block))
    }
}
