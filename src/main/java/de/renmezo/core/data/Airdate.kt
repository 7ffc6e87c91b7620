/*
 * Records one airing of a brand on a channel at a given date.
 */
package de.renmezo.core.data

import java.util.Date

data class Airdate(
    val brandId: BrandId,
    val channelId: ChannelId,
    val date: Date,
)
