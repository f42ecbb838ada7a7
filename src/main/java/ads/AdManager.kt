/*
 * Holds one shared set of full-screen ad state for the whole process: a cached Google
 * interstitial, a Yandex interstitial used as a fallback, and a Google app-open ad. Load methods
 * fill these caches asynchronously, and show methods use them up and report to adCallback. True
 * means the caller may go on, whether the ad was shown and dismissed, the call was skipped or ads
 * are disabled; false means nothing was shown. The interstitial path tries Google first and hands
 * off to showYandexInterstitial when no Google ad is cached or it fails to show. While isAdShowing
 * is set, every show method returns without calling adCallback.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import ru.siren.head.mods.R
import java.util.Date

/**
 * Объект для управления рекламными настройками.
 */
object AdManager {

    /**
     * Cached Google interstitial: non-null means ready to show, and it is cleared after each
     * dismissal or show failure, so each loaded ad is shown at most once.
     */
    private var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Parity counter for showInterstitialAd, where an even value shows and an odd value skips and
     * increments. Dismissals set it to 1, so the next non-forced call skips (count becomes 2) and
     * the one after that shows.
     */
    private var showCount = 0
    /**
     * Set by the SDK shown callbacks and cleared on dismissal; it is shared by all three show
     * paths.
     */
    private var isAdShowing = false
    /**
     * Epoch milliseconds of the last successful app-open load, read by isAppOpenAdAvailable.
     */
    private var lastLoadTime: Long = 0
    private var yandexInterstitial: InterstitialAd? = null
    /**
     * Stops loadYandexInterstitial from starting a second request while one is pending.
     */
    private var isYandexLoading = false
    /**
     * When true, every show method calls adCallback(true) at once without touching any ad.
     */
    var adsDisabled: Boolean = false

    /**
     * Built once on first use and reused for both the Google interstitial and the app-open loads.
     */
    private val adRequest by lazy { AdRequest.Builder().build() }

    /**
     * Проверка на наличие загруженной рекламы при запуске приложения.
     */
    fun isAppOpenAdAvailable(): Boolean {
        // 1000*60*60*4 = 14 400 000 ms. An ad loaded at time T counts as available while now minus
        // T stays below that, and after a failed load appOpenAd is null, so the check fails
        // whatever lastLoadTime holds.
        return appOpenAd != null && (Date().time - lastLoadTime < 1000 * 60 * 60 * 4) // Действительность рекламы 4 часа
    }

    /**
     * Загрузка межстраничной рекламы от Google AdMob.
     */
    fun loadInterstitialAd(context: Context) {
        // Only a cached ad stops a new request here; no pending-load flag is kept, unlike in the
        // Yandex loader.
        if (interstitialAd != null) return

        // Load is asynchronous, so this method returns before interstitialAd is set.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context,
            context.getString(R.string.interstitial_ad_unit_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    /**
     * Загрузка межстраничной рекламы от Яндекса, когда Google не удалось.
     */
    fun loadYandexInterstitial(context: Context) {
        if (isYandexLoading || yandexInterstitial?.isLoaded == true) return

        // The new instance is stored before its load starts, so the failure handler destroys and
        // clears this same instance.
        yandexInterstitial = InterstitialAd(context).apply {
            setAdUnitId(context.getString(R.string.interstitial_ad_yandex_id))
            setInterstitialAdEventListener(object : InterstitialAdEventListener {
                override fun onAdLoaded() {
                    isYandexLoading = false
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    yandexInterstitial?.destroy()
                    yandexInterstitial = null
                    isYandexLoading = false
                }

                // Другие обязательные методы (пустые)
                override fun onAdShown() {}
                override fun onAdDismissed() {}
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
                override fun onImpression(impressionData: ImpressionData?) {}
            })
            loadAd(com.yandex.mobile.ads.common.AdRequest.Builder().build())
        }
        // Reset to false by onAdLoaded or onAdFailedToLoad of the load-time listener.
        isYandexLoading = true
    }

    /**
     * Загрузка рекламы при открытии приложения.
     */
    fun loadAppOpenAd(context: Context, callback: () -> Unit) {
        if (isAppOpenAdAvailable()) {
            callback()  // Если объявление уже загружено, вызываем callback
            return
        }

        // Only onAdLoaded calls callback, so on a failed load the callback is never invoked.
        AppOpenAd.load(context,
            context.getString(R.string.open_ad_unit_id),
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Starts the validity window checked by isAppOpenAdAvailable.
                    lastLoadTime = Date().time
                    callback()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    appOpenAd = null
                    lastLoadTime = 0
                }
            })
    }

    /**
     * Отображение межстраничной рекламы от Google AdMob.
     */
    fun showInterstitialAd(activity: Activity?, forceShow: Boolean = false, adCallback: (success: Boolean) -> Unit) {
        if (adsDisabled) {
            adCallback(true)
            return
        }
        // A missing activity reports false here, whereas showAppOpenAd reports true for it.
        if (activity == null) {
            adCallback(false)
            return
        }

        // Если реклама уже показывается, не показываем новую
        if (isAdShowing) return

        // Показываем рекламу каждый второй показ, если принудительное отображение не запрошено
        if (!forceShow && showCount % 2 != 0) {
            // With showCount at 1, this skip raises it to 2 and reports true, so the next call
            // shows. forceShow bypasses only this parity check, not isAdShowing.
            showCount++
            adCallback(true)
            return
        }

        // With no cached Google ad, a reload starts for a later call and this call falls back to
        // Yandex, which delivers the result; showCount is left unchanged.
        if (interstitialAd == null) {
            loadInterstitialAd(activity)
            showYandexInterstitial(activity, adCallback)
            return
        }

        // Set before show so that this ad's shown, dismissed and failure events update the shared
        // state.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                isAdShowing = false
                showCount = 1
                // Preloads the next Google ad ahead of the call that follows the parity skip.
                loadInterstitialAd(activity)
                adCallback(true)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                // The failed ad is dropped so the next call loads a fresh one.
                interstitialAd = null
                // The same adCallback is passed on, so the caller's result comes from the Yandex
                // attempt.
                showYandexInterstitial(activity, adCallback)
            }

            override fun onAdShowedFullScreenContent() {
                isAdShowing = true
            }
        }
        interstitialAd?.show(activity)
    }

    /**
     * Отображение межстраничной рекламы от Яндекса, если Google AdMob не отобразил рекламу.
     */
    fun showYandexInterstitial(activity: Activity, adCallback: (success: Boolean) -> Unit) {
        if (adsDisabled) {
            adCallback(true)
            return
        }
        if (isAdShowing) return

        // If the ad is missing or not yet loaded, a load is started and false is reported right
        // away; this call never waits for the Yandex load.
        if (yandexInterstitial == null || yandexInterstitial?.isLoaded == false) {
            loadYandexInterstitial(activity)
            adCallback(false)
            return
        }

        // Replaces the listener set in loadYandexInterstitial, so from here on that listener's
        // load handlers no longer receive events.
        val listener = object : InterstitialAdEventListener {
            override fun onAdShown() {
                isAdShowing = true
            }

            override fun onAdDismissed() {
                isAdShowing = false
                showCount = 1
                // Destroying, clearing and reloading means each Yandex ad is shown only once.
                yandexInterstitial?.destroy()
                yandexInterstitial = null
                loadYandexInterstitial(activity)
                adCallback(true)
            }

            override fun onAdFailedToLoad(error: AdRequestError) {}

            // Пустые методы
            override fun onAdLoaded() {}
            override fun onAdClicked() {}
            override fun onLeftApplication() {}
            override fun onReturnedToApplication() {}
            override fun onImpression(impressionData: ImpressionData?) {}
        }

        yandexInterstitial?.apply {
            setInterstitialAdEventListener(listener)
            show()
        }
    }

    /**
     * Отображение рекламы при открытии приложения.
     */
    fun showAppOpenAd(activity: Activity?, adCallback: (success: Boolean) -> Unit) {
        if (adsDisabled || activity == null) {
            adCallback(true)  // Реклама выключена или activity нет, сразу вызываем callback
            return
        }

        if (isAdShowing) return  // Если реклама уже показывается, ничего не делаем

        if (!isAppOpenAdAvailable()) {
            adCallback(false)  // Показ рекламы не произошел
            loadAppOpenAd(activity) {  }  // Загружаем рекламу заранее
            return
        }

        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isAdShowing = false
                // An app-open dismissal also sets showCount to 1, so the next non-forced
                // interstitial call after it is skipped.
                showCount = 1
                loadAppOpenAd(activity) { }  // Загружаем новую рекламу
                adCallback(true)  // Реклама показана, можно продолжать запуск приложения
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Cleared so the next call loads a fresh ad instead of retrying this one.
                appOpenAd = null
                adCallback(false)  // Если реклама не показалась
            }

            override fun onAdShowedFullScreenContent() {
                isAdShowing = true  // Реклама показывается
            }
        }

        appOpenAd?.show(activity)  // Показываем рекламу
    }

}
