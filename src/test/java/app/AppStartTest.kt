/*
 * Checks what a fresh start produces: the feed from the server, the remote config defaults and
 * fetch interval, and the billing error flag.
 */
package app

import addons.RemoteAddonsManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import state.BillingErrorState

class AppStartTest : AppTest() {
    @Test
    fun feedShowsTheAddonsThatTheServerSent() {
        waitFor { RemoteAddonsManager.addonsList.value.size == 4 }
        rule.onNodeWithText("Add-on of the day").assertIsDisplayed()
        rule.onNodeWithText("Siren Head Classic").assertIsDisplayed()
        listOf("Cartoon Cat", "Light Head", "Long Horse").forEach {
            // The column composes lazily, so each row is scrolled to, and the test fails if no row
            // carries that title.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(it))
        }
        // the rows at odd positions are locked
        assertEquals(2, rule.onAllNodesWithText("Premium").fetchSemanticsNodes().size)
    }

    @Test
    fun remoteConfigGetsTheShippedDefaultsAndInterval() {
        val config = FirebaseRemoteConfig.getInstance()
        // Fetches from the server are allowed at most once an hour, that is 3600 seconds.
        assertEquals(mapOf("ads_enabled" to "true", "premium_sku" to "supersub", "interstitial_every" to "2"), config.defaults)
        assertEquals(3600L, config.settings.minimumFetchIntervalInSeconds)
    }

    @Test
    fun billingSetupWithoutAStoreIsRecordedAsAnError() {
        // The test JVM has no store app, so billing setup fails, and the flag must turn true
        // within waitFor's limit.
        waitFor { BillingErrorState.state.value }
    }
}
