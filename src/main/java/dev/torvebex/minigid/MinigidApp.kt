package dev.torvebex.minigid

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Base64
import android.webkit.WebView

import com.applovin.impl.adview.activity.b.h_2
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.mobile.ads.common.MobileAds

import ed.o_2

import j6.m_2

import o5.p_2

import p5.k_2

import ru.siren.head.mods.R

import ads.AdManager

import addons.AddonsRequest
import addons.AddonsResponse

class MinigidApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // From Android P, processes of one app cannot share a WebView data directory, so every
        // process except the main one gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // Loads the ad manager before the ad SDKs are initialized
        AdManager
        MobileAds.initialize(this, m_2.o)
        com.google.android.gms.ads.MobileAds.initialize(this) {}
        AppOpenManager(this)
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.metrika)).build()
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config)
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
        // Looks up the process name from the running processes, which also works below Android P;
        // it stays empty when no match is found.
        val pid = Process.myPid()
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (processInfo in manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
            }
        }
        // The addons request is only sent from the main process, not from extra processes such as
        // ad ones.
        if (packageName == processName) {
            val queue: p_2 = k_2.a(this)
            val base = o_2.Y(
                String(Base64.decode(getString(R.string.addons_base), Base64.URL_SAFE), ed.a_2.a),
                3
            )
            val url = h_2.a("https", base, getString(R.string.addons_ids), getString(R.string.addons_keys))
            val stringRequest = AddonsRequest(url, AddonsResponse::class.java)
            // Adds the request to the queue
            stringRequest.i = queue
            synchronized(queue.b) {
                queue.b.add(stringRequest)
            }
            // The sequence number is assigned only after the request is registered in the queue's
            // set.
            stringRequest.h = queue.a.incrementAndGet()
            stringRequest.a("add-to-queue")
            queue.a(stringRequest, 0)
            if (!stringRequest.j) {
                queue.d.add(stringRequest)
            } else {
                queue.c.add(stringRequest)
            }
        }
    }

    companion object Companion {
        lateinit var instance: MinigidApp
    }
}
