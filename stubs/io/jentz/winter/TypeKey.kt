// Stand-in for Winter DI (io.jentz.winter), which no registry serves: a small working dependency
// injection with the members this project calls.
package io.jentz.winter

/** The key of a binding: a type and an optional qualifier. */
interface TypeKey<R : Any>

data class ClassTypeKey<R : Any>(val type: Class<R>, val qualifier: Any? = null) : TypeKey<R>

class WinterException(message: String) : RuntimeException(message)
