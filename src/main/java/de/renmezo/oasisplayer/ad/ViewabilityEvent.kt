/*
 * fromName maps a tracked event name back to its constant by comparing it exactly with each
 * eventName.
 */
package de.renmezo.oasisplayer.ad

/**
 * The ad events that viewability measurement follows, by the names the JS core tracks them with.
 */
enum class ViewabilityEvent(val eventName: String) {
    /**
     * fromName compares these strings exactly, so a change in case or spacing leaves that event
     * unmatched.
     */
    AD_LOADED("Ad Loaded"),
    AD_IMPRESSION("Ad Impression"),
    AD_VIDEO_START("Ad Video Start"),
    AD_VIDEO_FIRST_QUARTILE("Ad Video First Quartile"),
    AD_VIDEO_MIDPOINT("Ad Video Midpoint"),
    AD_VIDEO_THIRD_QUARTILE("Ad Video Third Quartile"),
    AD_VIDEO_COMPLETE("Ad Video Complete"),
    AD_PAUSED("Ad Paused"),
    AD_PLAYING("Ad Playing"),
    AD_SKIPPED("Ad Skipped"),
    AD_STALL_STARTED("Ad Stall Started"),
    AD_STALL_ENDED("Ad Stall Ended"),
    AD_VOLUME_CHANGE("Ad Volume Change"),
    AD_SIZE_CHANGE("Ad Size Change"),
    AD_ERROR("Ad Error");

    companion object {
        /**
         * "Ad Loaded" gives AD_LOADED, while "ad loaded" or an unknown name gives null.
         */
        fun fromName(name: String): ViewabilityEvent? = values().firstOrNull { it.eventName == name }
    }
}
