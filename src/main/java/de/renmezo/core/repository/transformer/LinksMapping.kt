/*
 * Extracts URLs from link lists: the share link is the first link's url, and the other is the
 * first link with product "joyn" and type "android_tv"; a null list or no match gives null.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.model.LinkJson

internal fun mapShareLink(links: List<LinkJson>?): String? =
        links
                ?.firstOrNull()
                ?.url


internal fun mapJoynLink(links: List<LinkJson>?): String? =
        links
                ?.firstOrNull {
                    "joyn"       == it.product
                            && "android_tv" == it.type
                }
                ?.url
