// Stand-in for Google Mobile Ads (not served here; ad services are not rebuilt): only the members
// the app calls. Every load answers "no fill" unless a test sets MobileAds.fill.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    /** Set by a test's own call: loads fill from then on. */
    var fill = false

    /** Set by a test's own call: ads loaded from then on fail to show (an internal error). */
    var showFails = false

    /** The full-screen ad on screen, if any. */
    var shownAd: FullScreenAd? = null

    /**
     * Calls the listener at once on the calling thread and hands it no status; the SDK's listener
     * takes an InitializationStatus and is called once initialization finishes.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }

    /** A test's call standing for the user closing the ad on screen. */
    fun dismissShownAd() {
        val ad = shownAd ?: return
        shownAd = null
        ad.fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    /** Answers a load on the main thread, as the SDK does. */
    internal fun <T> answer(ad: () -> T, onLoaded: (T) -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (fill) onLoaded(ad()) else onFailed(LoadAdError(3, "No fill"))
        }
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private val fails = MobileAds.showFails

    fun show(activity: Activity) {
        if (fails) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(0, "Internal error"))
            return
        }
        MobileAds.shownAd = this
        fullScreenContentCallback?.onAdShowedFullScreenContent()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    /** The stand-in draws no ad, so the size is not used. */
    fun setAdSize(size: AdSize) {}

    fun loadAd(request: AdRequest) {
        MobileAds.answer({ this }, { adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
    }
}
