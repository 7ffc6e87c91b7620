/*
 * Builds a configuration-failure error of type PLAYER_CONFIG. The message is assembled in the
 * companion before the superclass constructor runs, so OasisError receives the finished text with
 * each non-null piece of context on its own line.
 */
package de.renmezo.oasisplayer.config

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import okhttp3.HttpUrl
import okhttp3.Response

class OasisConfigurationException(message: String,
                                  playerConfig: PlayerConfiguration? = null,
                                  httpUrl: HttpUrl? = null,
                                  response: Response? = null,
                                  cause: Throwable? = null)
  : OasisError(OasisErrorType.PLAYER_CONFIG, message = createFullMessage(message, playerConfig, httpUrl, response, cause)) {
  companion object {
    fun createFullMessage(message: String, playerConfig: PlayerConfiguration?, httpUrl: HttpUrl?, response: Response?, cause: Throwable?): String {
      return StringBuilder(message).apply {
        if (playerConfig != null) append("\nPlayer config: $playerConfig")
        if (httpUrl != null) append("\nURL: $httpUrl")
        // Interpolates the body object itself rather than reading its content, so building the
        // message never consumes the response stream.
        if (response != null) append("\nResponse code: ${response.code()}\nBody: ${response.body()}")
        if (cause != null) append("\nCause: $cause")
      }.toString()
    }
  }
}
