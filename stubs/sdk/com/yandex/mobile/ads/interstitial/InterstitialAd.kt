// Stand-in for Yandex Mobile Ads' interstitial (see ../common/MobileAds.kt).
package com.yandex.mobile.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

class InterstitialAd(context: Context) {
    private var listener: InterstitialAdEventListener? = null
    private var destroyed = false

    var isLoaded = false
        private set

    /** One stand-in serves every ad unit. */
    fun setAdUnitId(id: String) {}

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /** Answers on the main thread, as the SDK does; a destroyed ad hears nothing. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            if (MobileAds.fill) {
                isLoaded = true
                listener?.onAdLoaded()
            } else {
                listener?.onAdFailedToLoad(AdRequestError(4, "No fill"))
            }
        }
    }

    fun show() {
        if (!isLoaded) return
        MobileAds.shownAd = this
        // Only onAdShown follows here; the SDK also reports impressions and clicks, which this
        // stub never sends.
        listener?.onAdShown()
    }

    internal fun dismiss() {
        isLoaded = false
        listener?.onAdDismissed()
    }

    fun destroy() {
        destroyed = true
        listener = null
    }
}

interface InterstitialAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}
