/*
 * Exercises AdManager's interstitial and app-open rules against ad networks whose fill and show
 * failures the tests switch on. Each show call records the answer passed to its callback; null
 * means the callback has not run yet, which is how a showing ad is detected. Ads load
 * asynchronously, so tests idle the main looper between the call that starts a load and the call
 * expected to show it.
 */
package app

import addons.RemoteAddonsManager
import ads.AdManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import dev.torvebex.minigid.AppOpenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.Date
import com.google.android.gms.ads.MobileAds as GoogleAds
import com.yandex.mobile.ads.common.MobileAds as YandexAds

class AdsTest : AppTest() {
    /**
     * Reset before every call, so a value left from an earlier call cannot pass an assertion.
     */
    private var answer: Boolean? = null
    private val record = { shown: Boolean -> answer = shown }

    @Before
    fun openFeed() = waitFor { RemoteAddonsManager.addonsList.value.size == 4 }

    /**
     * Returns whatever the callback set during the call itself; a later callback, such as one on
     * dismissal, updates answer afterwards.
     */
    private fun show(forceShow: Boolean = false): Boolean? {
        answer = null
        AdManager.showInterstitialAd(rule.activity, forceShow, record)
        return answer
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun addonPageWorksWithoutAnyAd() {
        rule.onNodeWithText("Siren Head Classic").performClick()
        waitFor { shown("No ads") }
        // onNode fails if more than one toggleable node matches, so the page must keep exactly
        // one.
        rule.onNode(isToggleable()).performClick()
        // the gated action runs although no network filled
        rule.onNodeWithText("Download").performClick()
        rule.waitForIdle()
        assertTrue(shown("Choose a file"))
    }

    @Test
    fun interstitialRules() {
        AdManager.adsDisabled = true
        assertEquals(true, show())
        AdManager.adsDisabled = false
        answer = null
        // With ads enabled, a null activity gets false straight away.
        AdManager.showInterstitialAd(null, false, record)
        assertEquals(false, answer)

        // Google has none: Yandex is tried, the call answers false, and both networks start loading
        YandexAds.fill = true
        assertEquals(false, show())
        // Lets the loads started by the previous call finish, so the next call finds the Yandex
        // ad.
        ShadowLooper.idleMainLooper()
        assertEquals(null, show())
        assertTrue(YandexAds.shownAd != null)
        YandexAds.dismissShownAd()
        // Dismissing the shown ad runs the stored callback with true.
        assertEquals(true, answer)

        // after a shown ad the next plain call is skipped, the one after shows again
        GoogleAds.fill = true
        assertEquals(true, show())
        ShadowLooper.idleMainLooper()
        assertEquals(null, show())
        assertTrue(GoogleAds.shownAd is InterstitialAd)
        // while an ad shows, a call gets no answer
        assertEquals(null, show(forceShow = true))
        GoogleAds.dismissShownAd()
        assertEquals(true, answer)
        // Idles the main looper so that work queued by the dismissal finishes before the forced
        // call.
        ShadowLooper.idleMainLooper()

        // forceShow never skips
        assertEquals(null, show(forceShow = true))
        assertTrue(GoogleAds.shownAd is InterstitialAd)
        GoogleAds.dismissShownAd()
    }

    @Test
    fun adsThatFailToShowAreReplaced() {
        GoogleAds.fill = true
        // Fill and showFails are both on while loading, so the ads that load are ones whose show
        // fails.
        GoogleAds.showFails = true
        AdManager.loadInterstitialAd(rule.activity)
        AdManager.loadAppOpenAd(rule.activity) {}
        ShadowLooper.idleMainLooper()
        // Turned off before any show, so only the ads already loaded fail, and their replacements
        // load and show normally.
        GoogleAds.showFails = false
        // Same pattern as show, but for the app-open ad.
        val showAppOpen = { answer = null; AdManager.showAppOpenAd(rule.activity, record); answer }

        // each failed ad answers false and is dropped: the next call loads a fresh one, the one after shows it
        assertEquals(false, show(forceShow = true))
        assertEquals(false, show(forceShow = true))
        assertEquals(false, showAppOpen())
        assertEquals(false, showAppOpen())
        ShadowLooper.idleMainLooper()
        assertEquals(null, show(forceShow = true))
        assertTrue(GoogleAds.shownAd is InterstitialAd)
        GoogleAds.dismissShownAd()
        assertEquals(null, showAppOpen())
        assertTrue(GoogleAds.shownAd is AppOpenAd)
        GoogleAds.dismissShownAd()
    }

    private fun backToForeground() {
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Runs the main-looper tasks that fall due within one second of background time before
        // resuming.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
    }

    @Test
    fun appOpenAdOnReturnToTheForeground() {
        // the feed has cleared the start flag
        assertFalse(AppOpenManager.skipStartupAd)
        GoogleAds.fill = true
        AdManager.loadAppOpenAd(rule.activity) {}
        AdManager.loadInterstitialAd(rule.activity)
        ShadowLooper.idleMainLooper()

        // as at the cold start: no app-open ad
        AppOpenManager.skipStartupAd = true
        backToForeground()
        assertNull(GoogleAds.shownAd)

        AppOpenManager.skipStartupAd = false
        backToForeground()
        assertTrue(GoogleAds.shownAd is AppOpenAd)
        GoogleAds.dismissShownAd()
        ShadowLooper.idleMainLooper()

        // a loaded app-open ad over four hours old counts as missing: the interstitial shows instead
        setAdManagerField("lastLoadTime", Date().time - 4 * 3600 * 1000 - 1)
        backToForeground()
        assertTrue(GoogleAds.shownAd is InterstitialAd)
        GoogleAds.dismissShownAd()
    }
}
