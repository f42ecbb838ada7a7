/*
 * Receives billing purchase updates and acts on each completed purchase.
 */
package purchases

import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import premium.pages.UnlockAddonsAction

object PurchaseListener : PurchasesUpdatedListener {

    /**
     * Each purchased subscription turns ads off and unlocks the add-ons, then is handled by
     * BillingManager. Pending purchases and failed results change nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A non-OK code or a null list ends here, so no purchase from that update is acted on.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        // Each purchased item gets its own UnlockAddonsAction. The handlePurchase call sits in the
        // lambda given to it, so it runs only if the action calls that lambda, and then on a new
        // main-thread coroutine.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            UnlockAddonsAction {
                CoroutineScope(Dispatchers.Main).launch {
                    BillingManager.handlePurchase(purchase)
                }
            }.invoke()
        }
    }
}
