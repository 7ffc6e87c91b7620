// Stand-in for Winter DI (io.jentz.winter.inject): the annotations and the generated-code interfaces.
package io.jentz.winter.inject

import io.jentz.winter.Component
import io.jentz.winter.Graph
import io.jentz.winter.TypeKey

/** The qualifier of the application component. */
@Target(AnnotationTarget.CLASS)
annotation class ApplicationScope

/** Marks a class whose constructor a `<Class>_WinterFactory` calls. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.CONSTRUCTOR)
annotation class InjectConstructor

/** Creates instances of [R] from a graph and registers itself with a component. */
interface Factory<R : Any> : (Graph) -> R {
    fun register(builder: Component.Builder, override: Boolean): TypeKey<R>
}

/** Sets the injected members of a [T]; found by the name `<Class>_WinterMembersInjector`. */
interface MembersInjector<T : Any> {
    fun inject(graph: Graph, target: T)
}
