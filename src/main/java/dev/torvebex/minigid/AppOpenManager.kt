/*
 * Keeps track of the last activity created, started or resumed, and shows an app open ad in it
 * whenever the whole process comes to the foreground. If that ad is not shown, it shows an
 * interstitial instead. The constructor registers both observers, so one instance built with the
 * application is enough.
 */
package dev.torvebex.minigid

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import ads.AdManager

class AppOpenManager(myApplication: MinigidApp) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // The companion flag starts as true, so no ad is shown until it is set to false.
        if (skipStartupAd) return
        currentActivity?.let {
            AdManager.showAppOpenAd(it) { success ->
                // Falls back to an interstitial when the app open ad was not shown
                if (!success) {
                    AdManager.showInterstitialAd(it, true, IgnoreResultLambda)
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Any destroyed activity clears the field, even one that was not current, so onStart can
        // then find null and show nothing.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    companion object {
        var skipStartupAd: Boolean = true
    }
}
