/*
 * Responds to the outcome of connecting the billing client. When setup succeeds, an IO coroutine
 * fetches details for the single supersub subscription, stores the first match in
 * BillingManager.selectedSkuDetails and then queries existing subscription purchases for
 * PurchasesResponseHandler. When setup fails, it raises the BillingErrorState flag instead.
 * BillingManager.billingClient must already be initialized when setup finishes.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import purchases.PurchasesResponseHandler
import state.BillingErrorState

class BillingSetupListener: BillingClientStateListener {

    /**
     * Disconnection is ignored, so no reconnect is attempted here.
     */
    override fun onBillingServiceDisconnected() {
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Each successful setup launches a new coroutine in a fresh scope.
            CoroutineScope(Dispatchers.IO).launch {
                // Query subscription details
                val skusList = ArrayList<String>()
                skusList.add("supersub")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skusList).setType(BillingClient.SkuType.SUBS)
                // Get subscription details
                val skuDetailsResult = withContext(Dispatchers.IO) {
                    return@withContext BillingManager.billingClient.querySkuDetails(params.build())
                }
                // A null or empty result stores null, and only the first entry is kept when there
                // are several.
                BillingManager.selectedSkuDetails = if (
                    skuDetailsResult.skuDetailsList.isNullOrEmpty()
                ) null else skuDetailsResult.skuDetailsList?.get(0)

                // Get active subscription
                withContext(Dispatchers.IO) {
                    // This query runs only after the details are stored, and its results go to
                    // PurchasesResponseHandler.
                    return@withContext BillingManager.billingClient.queryPurchasesAsync(
                        BillingClient.SkuType.SUBS,
                        PurchasesResponseHandler
                    )
                }
            }
        } else {
            // Any non-OK response code sets the flag to true, and nothing here resets it.
            BillingErrorState.state.value = true
        }
    }
}
