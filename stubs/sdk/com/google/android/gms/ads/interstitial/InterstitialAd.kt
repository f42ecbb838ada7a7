// Stand-in for Google Mobile Ads' interstitial (see ../MobileAds.kt).
package com.google.android.gms.ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class InterstitialAd : FullScreenAd() {
    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Context, ad unit and request are ignored; MobileAds.fill alone decides.
            MobileAds.answer(::InterstitialAd, callback::onAdLoaded, callback::onAdFailedToLoad)
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
