// Stand-in for Google Mobile Ads' app-open ad (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class AppOpenAd : FullScreenAd() {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            // Context, ad unit, request and orientation are ignored; the answer rests on
            // MobileAds.fill alone.
            MobileAds.answer(::AppOpenAd, callback::onAdLoaded, callback::onAdFailedToLoad)
        }
    }
}
