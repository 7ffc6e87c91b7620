/*
 * Lets each cast-state UI adapter be torn down uniformly.
 */
package de.renmezo.oasisplayer.cast

internal interface UiAdapter {
    fun destroy()
}
