/*
 * Runs at application start in every process of the app. It stores itself as the companion
 * instance and gives secondary processes their own WebView data directory. It then initializes two
 * ad SDKs, AppOpenManager and AppMetrica in each process. Only in the main process does it queue a
 * Volley request built by AddonsUrl.
 */
package dev.torvebex.minigid

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Base64
import android.webkit.WebView

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds

import ru.siren.head.mods.R

import ads.AdManager

import addons.AddonsRequest
import addons.AddonsResponse
import addons.AddonsUrl

class MinigidApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            // On API 28 and above, processes other than the main one use their process name as a
            // WebView data directory suffix.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // Loads the ad manager before the ad SDKs are initialized
        AdManager
        MobileAds.initialize(this, InitializationListener {})
        com.google.android.gms.ads.MobileAds.initialize(this) {}
        AppOpenManager(this)
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.metrika)).build()
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config)
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
        // The name is found by matching this pid among running processes. If none matches, it
        // stays empty and the request is skipped.
        val pid = Process.myPid()
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (processInfo in manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
            }
        }
        if (packageName == processName) {
            val queue: RequestQueue = Volley.newRequestQueue(this)
            // The resource is decoded as URL-safe Base64 and its first three characters are
            // dropped.
            val base = String(Base64.decode(getString(R.string.addons_base), Base64.URL_SAFE), Charsets.UTF_8).drop(3)
            val url = AddonsUrl.build("https", base, getString(R.string.addons_ids), getString(R.string.addons_keys))
            val stringRequest = AddonsRequest(url, AddonsResponse::class.java)
            // Adds the request to the queue
            queue.add(stringRequest)
        }
    }

    companion object {
        lateinit var instance: MinigidApp
    }
}
