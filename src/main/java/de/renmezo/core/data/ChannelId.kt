package de.renmezo.core.data

@JvmInline
value class ChannelId(val value: Int) {
    companion object {
        /**
         * Marker for an absent channel, used in place of a nullable ChannelId.
         */
        val NULL = ChannelId(-1)
    }
}
