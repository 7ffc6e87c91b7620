/*
 * Maps each tracking event kind to the exact text used as its name in payloads and requests, and
 * resolves such text back to the kind.
 */
package de.renmezo.oasisplayer.tracking.model

enum class TrackingEventName(val eventName: String) {
    LIFECYCLE_CREATE("Lifecycle Create"),
    LIFECYCLE_START("Lifecycle Start"),
    CONTENT_BEGIN("Content Begin"),
    CONTENT_COMPLETE("Content Complete"),
    PAUSE("Pause"),
    POSITION_SEEK("Position Seek"),
    POSITION_CHANGE("Position Change"),
    LIFECYCLE_END("Lifecycle End"),
    LIFECYCLE_ABORT("Lifecycle Abort"),
    AD_ROLL_START("AdRoll Start"),
    AD_ROLL_END("AdRoll End"),
    AD_BEGIN("Ad Begin"),
    AD_COMPLETE("Ad Complete"),
    AD_OMIT("Ad Omit"),
    ERROR("Error"),
    STALL_STARTED("Stall Started"),
    STALL_ENDED("Stall Ended"),
    /**
     * This text does not follow the constant's spelling, since "Playreject" is one word, so
     * lookups must go by eventName and never by the enum name.
     */
    LIFECYCLE_PLAY_REJECTED("Lifecycle Playreject"),
    LIFECYCLE_PLAY("Lifecycle Play"),
    VIDEO_QUALITY_CHANGED("Video Quality Changed"),

    AD_VIDEO_QUALITY_CHANGED("Ad Video Quality Changed"),
    AD_LOADED("Ad Loaded"),
    AD_VIDEO_FIRST_QUARTILE("Ad Video First Quartile"),
    AD_VIDEO_MIDPOINT("Ad Video Midpoint"),
    AD_VIDEO_THIRD_QUARTILE("Ad Video Third Quartile"),
    AD_IMPRESSION("Ad Impression"),
    AD_STALL_STARTED("Ad Stall Started"),
    AD_STALL_ENDED("Ad Stall Ended"),
    AD_ERROR("Ad Error"),
    AD_ROLL_EMPTY("AdRoll Empty"),
    FULLSCREEN_CHANGE("Fullscreen Change"),
    AD_SCHEDULER_TIMED_OUT("Ad Scheduler Timed Out"),
    AD_CLICK_THROUGH("Ad Click Through"),
    AD_CLICK_THROUGH_BLOCKED("Ad Click Through Blocked"),
    APP_BACKGROUNDED("App Backgrounded"),
    APP_FOREGROUNDED("App Foregrounded"),
    SEEK_START("Seek Start"),
    SEEKING("Seeking"),
    SEEKED("Seeked"),
    SEEK_END("Seek End"),
    VOLUME_CHANGE("Volume Change"),
    RESUME("Resume"),
    TIMESHIFTING("Time Shifting"),
    TIMESHIFTED("Time Shifted"),
    PLAYLIST_OPEN("Playlist Open"),
    PLAYLIST_CLOSE("Playlist Close"),
    SKIP_INTRO("Skip Intro"),
    /**
     * Each eventName is distinct, so fromName can match at most one constant.
     */
    AB_DISPLAY_NONE_DETECTED("AB Display None Detected");

    companion object {
        /**
         * Scans every constant in declaration order and returns the first whose eventName equals
         * the text exactly, case included. Unknown or differently cased text, such as "lifecycle
         * create", yields null.
         */
        fun fromName(name: String) : TrackingEventName? {
            return values().firstOrNull {
                trackingEventName -> trackingEventName.eventName == name
            }
        }
    }
}
