/*
 * Opens the premium pages from a locked feed row and checks the last page's delayed close,
 * purchase handling and period wording.
 */
package app

import addons.RemoteAddonsManager
import ads.AdManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import billing.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import purchases.PurchaseListener

class PremiumTest : AppTest() {
    @Before
    fun openPremiumPages() {
        waitFor { RemoteAddonsManager.addonsList.value.size == 4 }
        // Index 0 is the first node labelled Premium; two left swipes move the pager to its last
        // page.
        rule.onAllNodesWithText("Premium")[0].performClick()
        repeat(2) { rule.onRoot().performTouchInput { swipeLeft() } }
        rule.waitForIdle()
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun lastPageClosesAfterTheDelay() {
        rule.onNodeWithText("Go Premium").assertExists()
        rule.onNodeWithContentDescription("Close").assertDoesNotExist()
        // Moves the Compose clock on by 3,500 ms so the delayed close button is composed.
        rule.mainClock.advanceTimeBy(3_500)
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitForIdle()
        assertTrue(shown("Add-on of the day"))
    }

    /**
     * The billing library reads a JSON purchaseState of 4 as pending and 0 as purchased, so
     * PurchaseListener filters out the first and acts on the second.
     */
    private fun purchase(state: Int) = Purchase(
        """{"orderId":"GPA.1","packageName":"ru.siren.head.mods","productId":"supersub","purchaseTime":1,""" +
            """"purchaseState":$state,"purchaseToken":"token","acknowledged":false}""",
        "signature"
    )

    @Test
    fun purchasedSubscriptionUnlocksEverything() {
        rule.onNodeWithText("Subscribe").performClick()
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        // A pending purchase leaves ads on and the premium page open.
        PurchaseListener.onPurchasesUpdated(ok, mutableListOf(purchase(4)))
        rule.waitForIdle()
        assertFalse(AdManager.adsDisabled)
        assertTrue(shown("Go Premium"))

        PurchaseListener.onPurchasesUpdated(ok, mutableListOf(purchase(0)))
        // The completed purchase brings back the feed; waitFor pumps the main looper so the posted
        // coroutine runs.
        waitFor { shown("Add-on of the day") }
        assertTrue(AdManager.adsDisabled)
        assertTrue(RemoteAddonsManager.addonsList.value.none { it.locked })
        // With no locked add-on left, no Premium label remains.
        assertFalse(shown("Premium"))
        // and the add-on page has no banner
        rule.onNodeWithText("Siren Head Classic").performClick()
        rule.waitForIdle()
        assertTrue(shown("Download"))
        assertFalse(shown("No ads"))
    }

    @Test
    fun periodsAreSpelledWithPlurals() {
        val context = rule.activity
        // Periods are ISO 8601 durations. A count of 1 is dropped, so P1W reads week and P3D reads
        // 3 days, and an empty period gives an empty string.
        assertEquals(
            listOf("3 days", "week", "2 months", "year", ""),
            listOf("P3D", "P1W", "P2M", "P1Y", "").map { BillingManager.formatPeriod(it, context) }
        )
    }
}
