/*
 * Boots the app process. It builds the React Native host from the autolinked packages plus the
 * app's own. On creation it sets up bug reporting, dependency injection, analytics, casting,
 * RxJava error logging and a scheduled job. Injection runs through a Winter adapter that hangs
 * per-activity subgraphs off the application graph.
 */
package de.renmezo.magellannative

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.soloader.SoLoader
import com.instabug.reactlibrary.RNInstabugReactnativePackage
import com.jakewharton.processphoenix.ProcessPhoenix
import com.microsoft.codepush.react.CodePush
import de.infonline.lib.IOLSession
import de.renmezo.PushNotification.ToggleNotificationPackage
import de.renmezo.app_config.AppConfigPackage
import de.renmezo.deep_linking.DeepLinkingPackage
import de.renmezo.googlediscovery.channelapi.SyncChannelJobService
import de.renmezo.hms.HmsPackage
import de.renmezo.oasisplayer.cast.Country
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastConfiguration
import io.jentz.winter.Graph
import io.jentz.winter.Winter
import io.jentz.winter.androidx.SimpleAndroidInjectionAdapter
import io.reactivex.plugins.RxJavaPlugins
import org.wonday.orientation.OrientationActivityLifecycle
import timber.log.Timber
import unnamed.mobileComponent
import android.app.Activity

class MainApplication : Application(), ReactApplication {

    companion object {
        private var instance: MainApplication? = null

        /**
         * Relies on instance being set in init, so it works only after the Application object has
         * been constructed; before that the !! throws.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    init {
        instance = this
    }

    private val mReactNativeHost = object : ReactNativeHost(this) {

        override fun getUseDeveloperSupport() = false

        override fun getPackages(): MutableList<ReactPackage> {
                // Starts from the autolinked package list and appends the packages that are
                // registered by hand.
                val packages = PackageList(this).packages
                packages.add(AppConfigPackage())
                packages.add(DeepLinkingPackage())
                packages.add(HmsPackage())
                packages.add(ToggleNotificationPackage())
                return packages
        }

        // Loads the JavaScript bundle from the location CodePush manages, so updates it has
        // downloaded take effect.
        override fun getJSBundleFile(): String {
            return CodePush.getJSBundleFile()
        }

        override fun getJSMainModuleName() = "index"
    }

    override fun getReactNativeHost() = mReactNativeHost

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())

        RNInstabugReactnativePackage.Builder(getString(R.string.instabug_token), this)
                .setInvocationEvent("none")
                .setPrimaryColor("#1D82DC")
                .setFloatingEdge("left")
                .setFloatingButtonOffsetFromTop(250)
                .build()

        Timber.i("in onCreate (ConfigSetter)")
        // The Process Phoenix restart process stops here, so everything below runs only in the
        // normal app process.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return
        }
        // Any graph left open is closed before the component is replaced. The adapter is then set
        // before the first inject call, which depends on it.
        Winter.closeGraphIfOpen()
        Winter.setComponent(mobileComponent(this))
        Winter.setInjectionAdapter(WinterInjectionAdapter())

        Winter.inject(this)

        IOLSession.init(this)

        SoLoader.init(this, false)
        // Loads and initialises the cast implementation class by name before OasisCast is
        // configured; this throws if the class cannot be found.
        Class.forName("de.renmezo.oasisplayer.cast.OasisCastImpl")
        OasisCast.configure(this,
                OasisCastConfiguration(getString(R.string.chromecast_id), R.drawable.cast_ic_notification_small_icon, Country.GERMANY, true))
        // Errors that RxJava cannot deliver to a subscriber are logged at debug level instead of
        // going to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            Timber.d(throwable)
        }
        SyncChannelJobService.schedule(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        MultiDex.install(this)
    }

    private class WinterInjectionAdapter : SimpleAndroidInjectionAdapter(Winter) {
        /**
         * Each activity gets an "activity" subgraph keyed by the activity itself, with a "screen"
         * subgraph inside it. getOrOpenSubgraph reuses a subgraph that is already open, so
         * repeated injection into the same activity shares its instances.
         */
        override fun getActivityGraph(activity: Activity): Graph {
            return app.getGraph()
                    .getOrOpenSubgraph("activity", activity) { setupActivityGraph(activity, this) }
                    .getOrOpenSubgraph("screen")
        }

        /**
         * React native modules are injected straight from the application graph; every other
         * instance goes to the default lookup.
         */
        override fun get(instance: Any): Graph {
            return when (instance) {
                is ReactContextBaseJavaModule -> app.getGraph()
                else -> super.get(instance)
            }
        }

        override fun closeActivityGraph(activity: Activity) {
            app.getGraph().closeSubgraphIfOpen(activity)
        }
    }
}
