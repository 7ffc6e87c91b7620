// Stand-in for Winter DI (io.jentz.winter): components and their builder.
package io.jentz.winter

import kotlin.reflect.KClass

/** Builds a component: its bindings and its named subcomponents. */
fun component(qualifier: Any? = null, block: Component.Builder.() -> Unit): Component =
    Component.Builder(qualifier).apply(block).build()

/** The bindings a graph is opened from; subcomponents are opened as subgraphs. */
class Component internal constructor(
    val qualifier: Any?,
    internal val registry: Map<TypeKey<*>, UnboundService<*>>,
    internal val subcomponents: Map<Any, Component>
) {

    /** This component with the bindings of [block] added. */
    internal fun derive(block: (Builder.() -> Unit)?): Component {
        if (block == null) return this
        val builder = Builder(qualifier)
        builder.registry.putAll(registry)
        builder.subcomponents.putAll(subcomponents)
        return builder.apply(block).build()
    }

    class Builder(val qualifier: Any?) {
        internal val registry = LinkedHashMap<TypeKey<*>, UnboundService<*>>()
        internal val subcomponents = LinkedHashMap<Any, Component>()

        fun checkComponentQualifier(qualifier: KClass<out Annotation>) {
            if (this.qualifier != qualifier) {
                throw WinterException("Component qualifier `${this.qualifier}` does not match required `$qualifier`.")
            }
        }

        /** A key that is bound already may only be bound again with [override]. */
        fun register(service: UnboundService<*>, override: Boolean) {
            if (!override && service.key in registry) {
                throw WinterException("Entry with key `${service.key}` already exists.")
            }
            registry[service.key] = service
        }

        inline fun <reified R : Any> singleton(
            qualifier: Any? = null,
            override: Boolean = false,
            noinline factory: Graph.() -> R
        ): TypeKey<R> {
            val key = ClassTypeKey(R::class.java, qualifier)
            register(UnboundSingletonService(key, factory, null, null), override)
            return key
        }

        fun subcomponent(qualifier: Any, block: Builder.() -> Unit) {
            subcomponents[qualifier] = Builder(qualifier).apply(block).build()
        }

        fun build() = Component(qualifier, LinkedHashMap(registry), LinkedHashMap(subcomponents))
    }
}
