// Stand-in for Yandex Mobile Ads (ad services are not rebuilt): only the members the app calls.
// Every load answers "no fill" unless a test sets MobileAds.fill.
package com.yandex.mobile.ads.common

import android.content.Context
import com.yandex.mobile.ads.interstitial.InterstitialAd

object MobileAds {
    /** Set by a test's own call: loads fill from then on. */
    var fill = false

    /** The interstitial on screen, if any. */
    var shownAd: InterstitialAd? = null

    fun initialize(context: Context, listener: InitializationListener) {
        listener.onInitializationCompleted()
    }

    /** A test's call standing for the user closing the ad on screen. */
    fun dismissShownAd() {
        val ad = shownAd ?: return
        shownAd = null
        ad.dismiss()
    }
}

fun interface InitializationListener {
    fun onInitializationCompleted()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError(val code: Int, val description: String)

interface ImpressionData
