/*
 * Downloads the encrypted player configuration for a config id, decrypts and parses it, and
 * remembers the last parsed result. fetchConfig lazily creates one shared OkHttp client, runs the
 * blocking request on the IO dispatcher and compares a hash of the body with the single cached
 * entry, so unchanged text skips parseConfig. parseConfig decrypts, deserialises with GSON and
 * then applies player-level overrides.
 */
package de.renmezo.oasisplayer.config

import com.google.gson.JsonPrimitive
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.utils.Lumber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.xxtea.XXTEA

object OasisConfigurationFetcher {
  /**
   * Created on the first fetchConfig and reused afterwards, so the cacheDir passed to later calls
   * has no effect once this is set.
   */
  internal var httpClient: OkHttpClient? = null
  /**
   * Holds only the most recent parse; any new parse replaces it.
   */
  private var configurationCache: ConfigurationCache? = null

  private data class ConfigurationCache(val playerConfig: PlayerConfiguration, val hash: Int, val configuration: Configuration)

  suspend fun fetchConfig(playerConfig: PlayerConfiguration, cacheDir: File? = null): Configuration {
    val baseConfigUrl = "https://player-config.example/native/config/"
    val client = httpClient ?: createHttpClient(cacheDir).also { httpClient = it }

    return withContext(Dispatchers.IO) {
      // configId is appended as is, with a .json suffix; an unparseable result becomes a
      // configuration error.
      val url = HttpUrl.parse("$baseConfigUrl${playerConfig.configId}.json")
        ?: throw OasisConfigurationException("Cannot parse configuration URL")
      val response = try {
        client.newCall(Request.Builder().url(url).build()).execute()
      } catch (e: Throwable) {
        throw OasisConfigurationException("Cannot load configuration", playerConfig, url, cause = e)
      } ?: throw OasisConfigurationException("Empty configuration at $baseConfigUrl", playerConfig)

      // Snapshot taken once so the comparison below uses a single consistent value.
      val cache = configurationCache

      // Non-null only when the disk cache from createHttpClient served or revalidated the reply;
      // this only logs.
      if (response.cacheResponse() != null) {
        Lumber.d("Cache hit. Using OasisConfiguration from cache.")
      }

      // Closes the body before throwing, since nothing else closes it on this path.
      if (!response.isSuccessful) {
        response.close()
        throw OasisConfigurationException("External config was not fetched.", playerConfig, url, response)
      }

      val encrypted = try {
        response.body()?.string()
      } catch (e: Throwable) {
        throw OasisConfigurationException("Error while reading configuration response.", playerConfig, url, response)
      } ?: throw OasisConfigurationException("Empty configuration.", playerConfig, url, response)

      // Fingerprint of the raw encrypted text. Same playerConfig with the same body returns the
      // cached instance, while the same body with a different playerConfig is parsed again.
      val hash = encrypted.hashCode()

      return@withContext if (cache != null && playerConfig == cache.playerConfig && hash == cache.hash) {
        Lumber.i("Returning cached Configuration instance")
        cache.configuration
      } else {
        Lumber.i("Parsing configuration and creating a new Configuration instance...")
        parseConfig(playerConfig, url, encrypted).also {
          configurationCache = ConfigurationCache(playerConfig, hash, it)
        }
      }
    }
  }

  private const val SMALLEST_BANDWIDTH = 500000

  private fun parseConfig(playerConfig: PlayerConfiguration, httpUrl: HttpUrl, encryptedString: String): Configuration {
    // The body is Base64 XXTEA ciphertext, decrypted with the key embedded here.
    val decrypted = XXTEA.decryptBase64StringToString(encryptedString,
      "XXTEA_KEY_PLACEHOLDER")
    Lumber.v("Decrypted configuration: $decrypted")
    // Any GSON failure becomes a configuration error carrying only the exception message.
    val configuration = try {
      GSON.fromJson(decrypted, Configuration::class.java)
    } catch (e: Throwable) {
      throw OasisConfigurationException("Malformed external configuration (${e.message}", playerConfig, httpUrl)
    }

    // The player setting overrides the remote value, and nothing changes when that section is
    // absent.
    configuration.openMeasurementConfiguration?.isEnabled = playerConfig.isOpenMeasurementTrackingEnabled

    val activeConfiguration = configuration.sourceFetcherConfiguration

    // This setting is a JSON string. It is parsed into a map, max_bandwidth is added or replaced,
    // and the map is serialised back, so other keys survive. For example, a max_bandwidth of
    // 8000000 becomes 500000.
    if (activeConfiguration != null && playerConfig.forceMinBandwidth) {
      configuration.sourceFetcherConfiguration =
          GSON.fromJson(activeConfiguration, Map::class.java)
              .toMutableMap()
              .apply { put("max_bandwidth", JsonPrimitive(SMALLEST_BANDWIDTH)) }
              .let { GSON.toJson(it) }
    }
    return configuration
  }

  private fun createHttpClient(cacheDir: File?): OkHttpClient {
    return NetworkClient.newOkHttpClientBuilder().apply {
      // The interceptor is configured but not attached to the client
      val logging = HttpLoggingInterceptor { Lumber.tag("OkHttp(config)").v(it) }
          .setLevel(HttpLoggingInterceptor.Level.HEADERS)
      // Without a cacheDir there is no HTTP cache, so cacheResponse above stays null.
      if (cacheDir != null) {
        // Response cache limited to 512 * 1024 = 524288 bytes.
        cache(Cache(cacheDir, 512 * 1024))
      }
    }.build()
  }
}
