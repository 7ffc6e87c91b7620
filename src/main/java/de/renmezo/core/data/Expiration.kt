/*
 * Holds an end date tied to one channel.
 */
package de.renmezo.core.data

import java.util.Date

data class Expiration(
    val endDate: Date,
    val channelId: ChannelId,
)
