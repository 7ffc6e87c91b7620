/*
 * Tests VideoRepository against a MockWebServer through the OkHttp chain built in setUp: an API
 * key interceptor, a token interceptor, a rewrite interceptor for videos/popular and a
 * token-renewing authenticator. The repository comes from a Winter graph where VideoApi is a
 * Retrofit singleton with Jackson and RxJava 2 adapters, registered next to the generated
 * VideoRepository factory. Each test queues responses, calls the repository or the raw client, and
 * reads back the recorded requests to check paths, query parameters and headers. The PAGE fixture
 * checks how JSON maps onto videos, including fields that are left out.
 */
package de.renmezo.core

import de.renmezo.core.data.BrandId
import de.renmezo.core.data.ChannelId
import de.renmezo.core.middlewareclient.ApiKey
import de.renmezo.core.middlewareclient.Constants
import de.renmezo.core.middlewareclient.MiddlewareKeyInterceptor
import de.renmezo.core.middlewareclient.MiddlewareResponseRewriteInterceptor
import de.renmezo.core.middlewareclient.TokenAccessAuthenticator
import de.renmezo.core.middlewareclient.TokenAccessInterceptor
import de.renmezo.core.middlewareclient.TokenAccessInterface
import de.renmezo.core.repository.VideoApi
import de.renmezo.core.repository.VideoRepository
import de.renmezo.core.repository.VideoRepository_WinterFactory
import io.jentz.winter.Graph
import io.jentz.winter.component
import io.jentz.winter.inject.ApplicationScope
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {

    private val server = MockWebServer()
    /**
     * Fake token store that starts at 'old'; each renewal increments renewals and switches to
     * 'new', so tests can see how often the authenticator renewed and which token was sent
     * afterwards.
     */
    private val tokens = object : TokenAccessInterface {
        var token = "old"
        var renewals = 0
        override fun accessToken() = token
        override fun renewAccessToken(): String { renewals++; token = "new"; return token }
    }
    private lateinit var client: OkHttpClient
    private lateinit var graph: Graph

    @Before
    fun setUp() {
        // The server must be started before setUp reads server.url for the Retrofit base URL.
        server.start()
        // Application interceptors run in the order they are added, so the rewrite interceptor
        // sits innermost and sees the response first on its way back; the authenticator runs only
        // on 401 answers.
        val builder = OkHttpClient.Builder()
            .addInterceptor(MiddlewareKeyInterceptor(ApiKey("channel-key", "cross-key")))
            .addInterceptor(TokenAccessInterceptor(tokens, production = true))
            .addInterceptor(MiddlewareResponseRewriteInterceptor("videos/popular"))
            .authenticator(TokenAccessAuthenticator(tokens))
        Constants.applyDefaultTimeouts(builder)
        client = builder.build()
        // The graph is opened with a null second argument.
        graph = io.jentz.winter.Graph.open(component(ApplicationScope::class) {
            singleton<VideoApi> {
                Retrofit.Builder().baseUrl(server.url("/"))
                    .client(client)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(VideoApi::class.java)
            }
            // Registers the generated VideoRepository factory in the same component, so it can
            // resolve the VideoApi singleton above.
            VideoRepository_WinterFactory().register(this, false)
        }, null)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call asks the graph, which builds the repository from the singleton VideoApi.
     */
    private fun repository() = graph.instance<VideoRepository>()

    @Test
    fun fetchRecentVideosSendsQueryAndKeyAndMapsVideos() {
        server.enqueue(MockResponse().setBody(PAGE))

        // blockingFirst waits for the first emitted list, so the request has been recorded by the
        // time takeRequest runs.
        val videos = repository().fetchRecentVideos(BrandId("SAT.1"), limit = 5).blockingFirst()

        val request = server.takeRequest()
        assertEquals("/recent/videos", request.requestUrl.encodedPath())
        assertEquals("SAT.1", request.requestUrl.queryParameter("brand"))
        // The caller passes only brand and limit; the repository adds subType Hauptfilm and a
        // selection field list itself.
        assertEquals("Hauptfilm", request.requestUrl.queryParameter("subType"))
        assertEquals("5", request.requestUrl.queryParameter("limit"))
        assertTrue(request.requestUrl.queryParameter("selection")!!.startsWith("{data{id,clipId"))
        // The key header carries the channel key, not the cross key.
        assertEquals("channel-key", request.getHeader("key"))

        assertEquals(2, videos.size)
        val first = videos[0]
        assertEquals("c1", first.id.value)
        assertTrue(first.id.isVod())
        assertEquals("Staffel 1 Episode 2: Pilot", first.title)
        // createdAt 1500 in the JSON becomes Date(1_500_000L), so seconds are turned into
        // milliseconds; the airdate 2000 and endsAt 3000 below follow the same rule.
        assertEquals(Date(1_500_000L), first.createdAt)
        assertEquals(ChannelId(2), first.channelId)
        assertEquals(BrandId("SAT.1"), first.brandId)
        assertEquals("show1", first.tvShow!!.id.value)
        assertEquals(3, first.season!!.number)
        // The image without a subType (i2) is dropped, which leaves i1.
        assertEquals(listOf("i1"), first.images.map { it.id })
        // The airdate that has only a brand and no date is dropped, which leaves one.
        assertEquals(listOf(Date(2_000_000L)), first.episode!!.airdates.map { it.date })
        assertEquals(16, first.parentalRating!!.age)
        // Of the two visibilities, the one without a channelId is dropped.
        assertEquals(listOf(Date(3_000_000L)), first.expiration.map { it.endDate })

        val second = videos[1]
        // The second video has no tvShow channel, so it falls back to ChannelId.NULL. Its season
        // number 0 maps to null, its tvShow without an id maps to null, and the missing episode
        // stays null.
        assertEquals(ChannelId.NULL, second.channelId)
        assertNull(second.season!!.number)
        assertNull(second.tvShow)
        assertNull(second.episode)
    }

    @Test
    fun fetchMostWatchedSendsDefaultsAndRewrites204To404() {
        server.enqueue(MockResponse().setResponseCode(204))

        // blockingIterable().first() rethrows the HttpException, and runCatching captures it so
        // the request can still be inspected.
        val error = repository().fetchMostWatched(channelId = ChannelId(2)).blockingIterable()
            .runCatching { first() }.exceptionOrNull()

        val url = server.takeRequest().requestUrl
        assertEquals("/videos/popular", url.encodedPath())
        assertEquals("2", url.queryParameter("channelId"))
        // limit 25 and timePeriod 7 are the defaults when only channelId is given, and no subType
        // is added on this path.
        assertEquals("25", url.queryParameter("limit"))
        assertEquals("7", url.queryParameter("timePeriod"))
        assertNull(url.queryParameter("subType"))
        // The 204 from videos/popular reaches the caller as 404, because the rewrite interceptor
        // was set up for that path.
        assertEquals(404, (error as HttpException).code())
    }

    @Test
    fun unauthorizedAnswerRenewsTokenOnceAndRetries() {
        // A 401 with the body 'Unauthorized' makes the authenticator renew once and repeat the
        // call, which then gets PAGE.
        server.enqueue(MockResponse().setResponseCode(401).setBody("Unauthorized"))
        server.enqueue(MockResponse().setBody(PAGE))

        val videos = repository().fetchMostWatched().blockingFirst()

        assertEquals(2, videos.size)
        assertEquals(1, tokens.renewals)
        // The first recorded request is the one that was refused; it is skipped.
        server.takeRequest()
        assertEquals("new", server.takeRequest().getHeader("usertoken"))
    }

    @Test
    fun unauthorizedWithOtherBodyIsNotRetried() {
        // A 401 with any other body, here 'Forbidden', comes back unchanged: no renewal and only
        // one request.
        server.enqueue(MockResponse().setResponseCode(401).setBody("Forbidden"))

        val response = client.newCall(Request.Builder().url(server.url("/x")).build()).execute()

        assertEquals(401, response.code())
        assertEquals(0, tokens.renewals)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun userTokenRequestGetsCurrentTokenAndEnvironmentButKeepsOwnKey() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())

        // This request already carries usertoken and key headers. The test expects the stale token
        // to be replaced by the current 'old' token with environment 'prod', while its own key
        // 'own' is not overwritten by the channel key.
        client.newCall(Request.Builder().url(server.url("/user")).header("usertoken", "stale")
            .header("key", "own").build()).execute()
        // A request without usertoken is expected to get neither the usertoken nor the environment
        // header.
        client.newCall(Request.Builder().url(server.url("/plain")).build()).execute()

        val user = server.takeRequest()
        assertEquals("old", user.getHeader("usertoken"))
        assertEquals("prod", user.getHeader("environment"))
        assertEquals("own", user.getHeader("key"))
        val plain = server.takeRequest()
        assertNull(plain.getHeader("usertoken"))
        assertNull(plain.getHeader("environment"))
    }

    @Test
    fun rewriteLeavesOtherPathsAlone() {
        server.enqueue(MockResponse().setResponseCode(204))

        // The same 204 on /recent/videos stays 204, so the rewrite is limited to its own path.
        val response = client.newCall(Request.Builder().url(server.url("/recent/videos")).build()).execute()

        assertEquals(204, response.code())
    }

    companion object {
        /**
         * Two videos. The first fills every mapped field, has a second image, airdate and
         * visibility to be filtered out, and an "unknown" field the mapping must accept. The
         * second lacks most parts, to exercise the fallbacks.
         */
        private const val PAGE = """{"response": {"totalCount": 2, "data": [
            {"clipId": "c1", "subType": "Hauptfilm", "titles": {"default": "Staffel 1 Episode 2: Pilot"},
             "createdAt": 1500, "productPlacement": true, "duration": 1200, "unknown": 1,
             "tvShow": {"id": "show1", "brand": "SAT.1", "channelId": 2, "titles": {"default": "Show"}},
             "images": [{"id": "i1", "subType": "Teaser", "url": "http://img/1"}, {"id": "i2", "url": "http://img/2"}],
             "episode": {"number": 2, "airdates": [{"brand": "SAT.1", "date": 2000, "channelId": 2}, {"brand": "SAT.1"}]},
             "season": {"number": 3}, "parentalRating": {"age": 16},
             "visibilities": [{"endsAt": 3000, "channelId": 2}, {"endsAt": 4000}]},
            {"clipId": "c2", "createdAt": 0, "productPlacement": false, "season": {"number": 0},
             "tvShow": {"titles": {"default": "No id"}}}
        ]}}"""
    }
}
