/*
 * Names each event the JS core emits and maps it to its lowercase event string; OasisCoreClient
 * subscribes to every value when it builds the core API.
 */
package de.renmezo.oasisplayer.oasiscore

@Suppress("unused")
enum class OasisCoreEvent(private val eventName: String) {
    DESTROYED("destroyed"),
    PLAYLIST_INDEX_CHANGED("playlistindexchanged"),
    PLAYLIST_END("playlistend"),
    PLAYING("playing"),
    POSITION_CHANGE("positionchange"),
    PAUSED("paused"),

    AD_STARTED("adstarted"),
    AD_IMPRESSION("adimpression"),
    AD_PLAYING("adplaying"),
    AD_POSITION_CHANGE("adpositionchange"),
    AD_PAUSED("adpaused"),
    AD_ROLL_STARTED("adrollstarted"),
    AD_ROLL_EMPTY("adrollempty"),
    AD_ROLL_FINISHED("adrollfinished"),

    REQUIRE_RECOMMENDATIONS("requirerecommendations"),
    RECOMMENDATION_SELECTED("recommendationselected"),

    FULLSCREEN_ENTERED("fullscreenentered"),
    FULLSCREEN_EXITED("fullscreenexited"),

    METADATA_RECEIVED("metadatareceived"),

    CONTENT_LOADED("contentloaded");

    fun getEventName(): String = eventName
    companion object {
        // Builds a JSON object mapping each enum name to its event name
        fun toJson(): String =
            values().fold("", {
                // The fold opens with "{" for the first constant and adds ", " before each later
                // one, giving {"DESTROYED": "destroyed", "PLAYLIST_INDEX_CHANGED":
                // "playlistindexchanged", and so on, closed by "}".
                result: String, event: OasisCoreEvent ->
                    result + (if (result.isEmpty()) "{" else ", ") + "\"" + event.name + "\": \"" + event.getEventName() + "\""
            }) + "}"
    }
}
