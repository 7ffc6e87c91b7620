/*
 * Supplies the current user access token and renews it on demand.
 */
package de.renmezo.core.middlewareclient

interface TokenAccessInterface {
    fun accessToken(): String?
    fun renewAccessToken(): String?
}
