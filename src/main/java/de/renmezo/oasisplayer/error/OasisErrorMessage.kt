/*
 * Lists the fixed error texts used when building an OasisError. Each subtype stores its final
 * string in message, and the OasisError secondary constructor copies that string into the
 * exception message. Singleton objects hold fixed texts, while the classes insert a caller's value
 * into the text when they are constructed.
 */
package de.renmezo.oasisplayer.error

sealed class OasisErrorMessage(val message: String) {
    object SourceFetcherEmptyVideoReference :
        OasisErrorMessage("Empty VideoReference object")
    object SourceFetcherUnknown :
        OasisErrorMessage("Unknown SourceFetcher error")
    object SourceFetcherEmptyResponse :
        OasisErrorMessage("No SourceFetcher response")
    object SourceFetcherEmptySourceArray :
        OasisErrorMessage("Sources array is empty")
    object SourceFetcherCannotParseResponse :
        OasisErrorMessage("SourceFetcher response cannot be parsed")
    /**
     * Keeps errorString as a property as well as embedding it in the text, so errorString
     * "timeout" gives message "SourceFetcher error cannot be parsed: timeout".
     */
    class SourceFetcherCannotParseError(val errorString: String) :
        OasisErrorMessage("SourceFetcher error cannot be parsed: $errorString")
    object SourceFetcherMissingSourceUrl :
        OasisErrorMessage("Source URL is missing")
    object SourceFetcherNoSuitableStreamingProtocol :
        OasisErrorMessage("No suitable streaming protocol found in sources")
    object SourceFetcherNoSuitableDrmContainer :
        OasisErrorMessage("No suitable DRM container found in sources")
    object SourceFetcherMissingDrmLicenseUrl :
        OasisErrorMessage("DRM licence acquisition URL is missing")

    object PlaybackExoPlayerUnknown :
        OasisErrorMessage("Unknown ExoPlayer error")
    object PlaybackExoPlayerRenderer :
        OasisErrorMessage("ExoPlayer renderer error")
    object PlaybackExoPlayerSource :
        OasisErrorMessage("ExoPlayer source error")
    object PlaybackVideoSourceSerializationFailed :
        OasisErrorMessage("Cannot serialize video source")
    object PlaybackSetContentFailed :
        OasisErrorMessage("Cannot set content to player")

    object ViewabilityError :
        OasisErrorMessage("Viewability error")

    object MissingHornetJsApi :
        OasisErrorMessage("No Hornet JS API found")
    object MissingOasisCoreJsApi :
        OasisErrorMessage("No OasisCore JS API found")
    /**
     * Unlike SourceFetcherCannotParseError, name is only inserted into the text and not kept as a
     * property, so callers can read it back only from message.
     */
    class InvalidPayload(name: String) :
        OasisErrorMessage("Missing or invalid JS payload: $name")
    /**
     * where is the label passed to oasisCoroutineExceptionHandler, which logs this message with
     * type INTERNAL.
     */
    class UnhandledCoroutineException(where: String) :
        OasisErrorMessage("Unhandled coroutine exception in $where")
    object JavaScriptInterpreter :
        OasisErrorMessage("JS interpreter error")
}
