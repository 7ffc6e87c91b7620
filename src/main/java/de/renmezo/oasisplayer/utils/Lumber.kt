package de.renmezo.oasisplayer.utils

import timber.log.Timber

/**
 * The player's logger: a facade over Timber, so the host decides where log lines go by planting
 * trees.
 */
object Lumber {

    /**
     * Only the verbose call accepts a null message.
     */
    fun v(message: String?) = Timber.v(message)

    fun d(message: String) = Timber.d(message)

    fun d(t: Throwable, message: String) = Timber.d(t, message)

    fun i(message: String) = Timber.i(message)

    fun w(message: String) = Timber.w(message)

    /**
     * Logs the exception alone, with no message of its own.
     */
    fun w(t: Throwable) = Timber.w(t)

    fun w(t: Throwable, message: String) = Timber.w(t, message)

    fun e(message: String) = Timber.e(message)

    fun e(t: Throwable) = Timber.e(t)

    fun e(t: Throwable, message: String) = Timber.e(t, message)

    /** A tree that logs the next line under [tag]. */
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    /**
     * Nothing is logged until a tree is planted; uprootAll removes every tree, silencing the
     * player again.
     */
    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    fun uprootAll() = Timber.uprootAll()

    /** Logs to logcat, tagged with the calling class. */
    open class DebugPalmTree : Timber.DebugTree()
}
