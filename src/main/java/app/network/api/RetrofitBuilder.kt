/*
 * Builds one Retrofit instance when this object is first used and creates every service interface
 * from it, so all services share one OkHttp client, base URL, converters and call adapter.
 * Requests pass through the application interceptors in the order they were added: CDN host, auth
 * header, a single retry on HTTP 429, connection check, then logging. Responses can be served from
 * a 10 MiB disk cache.
 */
package app.network.api

import api.favorites.FavoritesApi
import app.manager.AuthErrorListener
import app.network.PollService
import app.notificationcenter.NotificationCenterService
import app.oembed.OEmbedService
import app.rest.api.CompanyApi
import app.rest.groups.GroupApi
import app.rest.profile.ProfileService
import app.room.RoomService
import app.room.container.ContainerService
import app.webinar.WebinarService
import app.supervision.SupervisionService
import app.galnolio.TelephonyKeysApi
import app.conversation.ConversationApi2
import app.directory.api.DirectoryApi
import app.filestorage.FileApi
import app.user2.UserApi
import app.webrtc.settings.WebrtcSettingsApi
import api.whatsnew.WhatsNewApi
import calllogs.CallLogApi
import channel.ChannelService
import conference2.ConferenceRoomApi
import infrastructure.Infrastructure
import metrics.MetricsApi
import pins.PinsService
import rest.telephony.hybrid.TelephonyService
import bribevik.BribeVikTelephonyService
import tasks.TaskService
import com.torvitec.infra.rest.tvdevices.TvDevicesService
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.create
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import auth.AuthRepository
import logging.RestLoggingInterceptor
import logging.Logger

private typealias RainbowRetrofit = Retrofit

object RetrofitBuilder {

    /**
     * Read each time the call adapter lambda runs, so a listener set after construction is still
     * used; while it is null, the unauthorized callback does nothing.
     */
    var requestListener: AuthErrorListener? = null

    /**
     * Skips JSON keys that have no matching property instead of failing; the Retrofit converter
     * below uses it too.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    /**
     * Object properties initialize from top to bottom, so this must come after json and before the
     * services; otherwise buildRetrofit would see a null json, or create() would run on a null
     * instance.
     */
    private val rainbowRetrofit: RainbowRetrofit = buildRetrofit()

    /**
     * Only the declared type decides which interface create() implements; every proxy shares the
     * one Retrofit instance.
     */
    val userService: WebrtcSettingsApi = rainbowRetrofit.create()
    val messageService: ProfileService = rainbowRetrofit.create()
    val avatarService: CompanyApi = rainbowRetrofit.create()
    val profileService: TelephonyService = rainbowRetrofit.create()
    val groupService: BribeVikTelephonyService = rainbowRetrofit.create()
    val telephonyKeysService: TelephonyKeysApi = rainbowRetrofit.create()
    val bookmarkService: AuthRepository = rainbowRetrofit.create()
    val notificationService: GroupApi = rainbowRetrofit.create()
    val settingsService: FileApi = rainbowRetrofit.create()
    val companyService: DirectoryApi = rainbowRetrofit.create()
    val meetingService: RoomService = rainbowRetrofit.create()
    val authService: ConferenceRoomApi = rainbowRetrofit.create()
    val ticketService: ChannelService = rainbowRetrofit.create()
    val webhookService: UserApi = rainbowRetrofit.create()
    val qualityService: TaskService = rainbowRetrofit.create()
    val hostingService: PinsService = rainbowRetrofit.create()
    val pbxService: ConversationApi2 = rainbowRetrofit.create()
    val trunkService: OEmbedService = rainbowRetrofit.create()
    val devicesService: CallLogApi = rainbowRetrofit.create()
    val routingService: WhatsNewApi = rainbowRetrofit.create()
    val reportService: NotificationCenterService = rainbowRetrofit.create()
    val scheduleService: PollService = rainbowRetrofit.create()
    val favoritesApi: FavoritesApi = rainbowRetrofit.create()
    internal val metricsApi: MetricsApi = rainbowRetrofit.create()
    val logService: ContainerService = rainbowRetrofit.create()
    val numberService: WebinarService = rainbowRetrofit.create()
    val supervisorService: SupervisionService = rainbowRetrofit.create()
    val bubbleService: TvDevicesService = rainbowRetrofit.create()

    private fun crashlyticsLogger(): RestRequestErrorLogger = RestRequestErrorLogger()
    private fun infoLogger(): RestRequestInfoLogger = RestRequestInfoLogger()

    @OptIn(ExperimentalSerializationApi::class)
    private fun buildRetrofit(): RainbowRetrofit {
        val contentType = "application/json".toMediaType()

        // Added last, so it is the innermost application interceptor: it logs requests after the
        // earlier interceptors have rewritten them, and it logs both attempts of a 429 retry.
        val loggingInterceptor = RestLoggingInterceptor(crashlyticsLogger(), infoLogger()).apply {
            level = RestLoggingInterceptor.Level.BASIC
        }

        // Only the whole call is bounded; connect, read and write have no own limit
        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(0, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(CdnHostInterceptor())
            .addInterceptor(AuthHeaderInterceptor())
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                // Goes on to the connection check, logging, cache and network.
                val response = chain.proceed(request)
                if (response.code != 429) {
                    response
                } else {
                    // Too many requests: wait a moment, then try once more
                    response.close()
                    // The first response is closed before the wait so that its connection is
                    // released; runBlocking holds the calling thread for 2 s because an
                    // interceptor cannot suspend, and this wait counts toward the 10 s call
                    // timeout.
                    runBlocking {
                        Logger.info("Retrofit Interceptor", "Throttle activated")
                        delay(2000L)
                    }
                    // The retry's response is returned whatever its code, so a throttled request
                    // is sent at most twice.
                    chain.proceed(request)
                }
            })
            .addInterceptor(ConnectionCheckInterceptor())
            .cache(cache())
            .addInterceptor(loggingInterceptor)
            .build()

        // The base URL is read once, when this object is built.
        val restUrl = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.newRestUrl()

        // Converter factories are tried in the order they were added, so ResponseConverterFactory
        // gets the first chance at each type and the Json converter handles any type it declines.
        return Retrofit.Builder()
            .addCallAdapterFactory(RainbowCallAdapterFactory({ requestListener?.onUnauthorized(it) }))
            .baseUrl(restUrl)
            .addConverterFactory(ResponseConverterFactory())
            .addConverterFactory(json.asConverterFactory(contentType))
            .client(okHttpClient)
            .build()
    }

    private fun cache(): Cache {
        val cacheFolder = File(Infrastructure.appContext.cacheDir, "http-cache")
        // 10L * 1024 * 1024 = 10,485,760 bytes, computed as a Long.
        return Cache(cacheFolder, 10L * 1024 * 1024)
    }
}
