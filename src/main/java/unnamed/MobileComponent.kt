package unnamed

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import de.renmezo.core.data.Brand
import de.renmezo.core.middlewareclient.ApiKey
import de.renmezo.core.middlewareclient.Constants
import de.renmezo.core.middlewareclient.MiddlewareKeyInterceptor
import de.renmezo.core.middlewareclient.MiddlewareResponseRewriteInterceptor
import de.renmezo.core.middlewareclient.TokenAccessAuthenticator
import de.renmezo.core.middlewareclient.TokenAccessInterceptor
import de.renmezo.core.middlewareclient.TokenAccessInterface
import de.renmezo.core.repository.BRAND_SAT1
import de.renmezo.core.repository.VideoApi
import de.renmezo.core.repository.VideoRepository_WinterFactory
import de.renmezo.googlediscovery.channelapi.ChannelSubscriptionInteractor_WinterFactory
import de.renmezo.googlediscovery.channelapi.repository.AppRepository_WinterFactory
import de.renmezo.magellannative.R
import de.renmezo.seventv.db.AppDb
import io.jentz.winter.Component
import io.jentz.winter.component
import io.jentz.winter.inject.ApplicationScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The app's dependency graph: the middleware video API, the brand of this flavour and the program
 * store, with the factories of the classes built from them; subcomponent "activity" holds "screen".
 *
 * The middleware's base URL and key are settings: the string resources `middleware_base_url` and
 * `middleware_api_key`, unless the default preferences hold values under the same names.
 */
fun mobileComponent(app: Application): Component = component(ApplicationScope::class) {
    // A singleton, so the client, the token access and the settings are made once per component.
    singleton<VideoApi> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // A stored preference, even an empty one, wins over the resource; only a missing key falls
        // back.
        val setting = { name: String, resource: Int -> preferences.getString(name, null) ?: app.getString(resource) }
        // One token access serves the interceptor and the authenticator, so renewing compares with
        // the token last sent.
        val tokens = PreferenceTokenAccess(app)
        // Interceptors run in the order added: key, then token, then response rewrite. The
        // authenticator is asked again when the server answers 401.
        val client = OkHttpClient.Builder()
            .addInterceptor(MiddlewareKeyInterceptor(ApiKey(setting("middleware_api_key", R.string.middleware_api_key), null)))
            .addInterceptor(TokenAccessInterceptor(tokens, production = true))
            .addInterceptor(MiddlewareResponseRewriteInterceptor("videos/"))
            .authenticator(TokenAccessAuthenticator(tokens))
            .also(Constants::applyDefaultTimeouts)
            .build()
        // The settings are read when the API is first built; later preference changes need a new
        // component.
        Retrofit.Builder()
            .baseUrl(setting("middleware_base_url", R.string.middleware_base_url))
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(VideoApi::class.java)
    }
    // This flavour's brand is fixed.
    singleton<Brand> { BRAND_SAT1 }
    singleton<AppDb> { AppDb(app) }
    VideoRepository_WinterFactory().register(this, false)
    AppRepository_WinterFactory().register(this, false)
    ChannelSubscriptionInteractor_WinterFactory().register(this, false)
    subcomponent("activity") {
        subcomponent("screen") {}
    }
}

/**
 * The user's middleware token, which the JS app keeps in the default preferences under `usertoken`;
 * renewing reads it again and answers null when the JS app has not stored a new one.
 */
private class PreferenceTokenAccess(context: Context) : TokenAccessInterface {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private var lastToken: String? = null

    /**
     * Remembers the token handed out so renewing can tell whether it has changed.
     */
    override fun accessToken(): String? = preferences.getString("usertoken", null).also { lastToken = it }

    /**
     * Null when the stored token equals the last one handed out, or both are missing, so an
     * unchanged token is never offered as new.
     */
    override fun renewAccessToken(): String? = preferences.getString("usertoken", null).takeIf { it != lastToken }
}
