/*
 * Forwards the billing query answer unchanged to PurchaseListener, so the same code checks the
 * result code and the purchase states.
 */
package purchases

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Purchases found at start are handled as new ones.
 */
object PurchasesResponseHandler : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        PurchaseListener.onPurchasesUpdated(billingResult, purchases)
    }
}
