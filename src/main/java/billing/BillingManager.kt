/*
 * Holds the billing state shared across the app as a singleton: the client, the chosen
 * subscription's details and a completion callback. handlePurchase turns a purchase result into a
 * main-thread callback, followed by an acknowledgement when one is still needed. billingClient is
 * lateinit, so it must be assigned before a purchase reaches handlePurchase. formatPeriod turns a
 * period code such as P3D into localized text.
 */
package billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.acknowledgePurchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.siren.head.mods.R

object BillingManager {
    /**
     * Selected SKU details for subscription
     */
    var selectedSkuDetails: SkuDetails? = null

    /**
     * Billing client object
     */
    lateinit var billingClient: BillingClient

    /**
     * Callback which calls on purchase complete event
     */
    var onPurchaseComplete: () -> Unit = {}

    /**
     * Handles purchase
     */
    suspend fun handlePurchase(purchase: Purchase) {
        // Pending and other non-purchased states return early, with no callback and no
        // acknowledgement.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        // The callback fires for every purchased result, including ones already acknowledged, and
        // it runs before the acknowledgement is sent.
        withContext(Dispatchers.Main) {
            onPurchaseComplete()
        }
        // Already acknowledged purchases skip the call, so each token is acknowledged at most once
        // from here.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
            withContext(Dispatchers.IO) {
                billingClient.acknowledgePurchase(params.build())
            }
        }
    }

    /**
     * Formats subscription period to human readable string
     * For example P3D will be "3 days"
     * @param period Subscription period
     * @param context Context used to load plural resources
     * @return Human readable subscription period
     */
    fun formatPeriod(period: String, context: Context): String {
        var s = ""
        if (period.isNotEmpty()) {
            val scaleCode = period.last()
            // The text between the first and last characters must be a single integer, or toInt
            // throws. For example, P3D gives substring(1, 2), which is "3".
            val scale = period.substring(1, period.length - 1).toInt()
            // An unrecognized last character leaves the word empty, though the number prefix below
            // can still be added.
            when (scaleCode) {
                'D' -> s += context.resources.getQuantityString(R.plurals.day, scale)
                'W' -> s += context.resources.getQuantityString(R.plurals.week, scale)
                'M' -> s += context.resources.getQuantityString(R.plurals.month, scale)
                'Y' -> s += context.resources.getQuantityString(R.plurals.year, scale)
            }
            // With P1M the result is just the plural word, while P3D becomes "3 " plus the day
            // plural.
            if (scale > 1) {
                s = scale.toString() + " " + s
            }
        }
        // An empty period yields an empty string.
        return s
    }
}
