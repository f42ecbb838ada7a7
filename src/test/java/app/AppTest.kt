/*
 * Base for the app tests. It launches MainActivity after the manifest's content providers exist
 * and offers a wait that pumps the looper. After each test it puts the app's singletons, the ad
 * networks' flags and AdManager's private fields back to their start values. A content server runs
 * for the whole test class.
 */
package app

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import addons.RemoteAddonsManager
import ads.AdManager
import contentserver.ContentServer
import dev.torvebex.minigid.AppOpenManager
import dev.torvebex.minigid.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import premium.PremiumState
import state.BillingErrorState

/**
 * Robolectric declares the manifest's providers but does not create them; this rule creates them,
 * as the platform does at process start.
 */
class ManifestProvidersRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        // A package without providers yields null here and nothing is set up; otherwise, creating
        // each provider runs its onCreate.
        info.providers?.forEach { p ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
        }
    }
}

/**
 * The app as its host starts it (application, providers, MainActivity), with the content-server
 * stand-in serving its data folder while the class runs.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Order 0 wraps the compose rule, so the providers exist before MainActivity launches.
     */
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Runs what the main thread has queued until [done] holds (the network answers on it). */
    fun waitFor(done: () -> Boolean) {
        // Ten-second limit; once it passes, check throws IllegalStateException with the message
        // timed out, which fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // After the condition holds, Compose is left idle so that assertions see the settled UI.
        rule.waitForIdle()
    }

    /** The next test starts as a new process would: the app's singletons hold their first values. */
    @After
    fun resetProcessState() {
        PremiumState.unlocked = false
        BillingErrorState.state.value = false
        RemoteAddonsManager.addonsList.value = listOf()
        AppOpenManager.skipStartupAd = true
        com.google.android.gms.ads.MobileAds.fill = false
        com.google.android.gms.ads.MobileAds.showFails = false
        com.yandex.mobile.ads.common.MobileAds.fill = false
        AdManager.adsDisabled = false
        // Each name must match a declared field of AdManager; a renamed field makes
        // getDeclaredField throw, and then every test's teardown fails.
        mapOf("interstitialAd" to null, "appOpenAd" to null, "showCount" to 0, "isAdShowing" to false,
            "lastLoadTime" to 0L, "yandexInterstitial" to null, "isYandexLoading" to false).forEach { (name, value) ->
            setAdManagerField(name, value)
        }
        // androidx.startup runs each initializer once a process: let the next app's providers run them
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * AdManager is a Kotlin object, so its fields are static and are set with a null receiver.
     */
    fun setAdManagerField(name: String, value: Any?) =
        AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    companion object {
        private var server: ContentServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            ContentServer.trustServerCertificate()
            // One server serves ContentServer.DATA for all the tests in the class and is stopped
            // after them.
            server = ContentServer(ContentServer.DATA).start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Skips stopping when the start failed and the server stayed null.
            server?.stop()
        }
    }
}
