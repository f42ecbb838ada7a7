package dev.torvebex.minigid

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.q0_2

import com.android.billingclient.api.BillingClient
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics

import billing.BillingManager
import billing.BillingSetupListener

import config.AppConfig

import g9.d_2

import j6.m0_2
import j6.m_2

import java.io.IOException
import java.util.HashMap

import k6.r_2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import purchases.PurchaseListener

import ru.siren.head.mods.R

import ui.MainScreen

import y9.b_2
import y9.i_2

class MainActivity : ComponentActivity() {

    lateinit var remoteConfig: b_2

    override fun onCreate(bundle: Bundle?) {
        //billing
        if (!AppConfig.crossplatformSdk) {
            BillingManager.billingClient =
                BillingClient.newBuilder(this).setListener(PurchaseListener).enablePendingPurchases().build()
            BillingManager.billingClient.startConnection(BillingSetupListener())
        }
        //analytics
        if (m9.a_2.a == null) {
            // The null check is repeated under the lock so that concurrent callers create only one
            // analytics instance.
            synchronized(m9.a_2.b) {
                if (m9.a_2.a == null) {
                    val firebaseApp = d_2.b()
                    firebaseApp.a()
                    m9.a_2.a = FirebaseAnalytics.getInstance(firebaseApp.a)
                }
            }
        }
        // Throws if the analytics instance could not be created.
        m9.a_2.a!!
        //remoteConfig
        val firebaseApp = d_2.b()
        firebaseApp.a()
        remoteConfig = (firebaseApp.d.a(i_2::class.java) as i_2).c()
        // Fetches within 3600 seconds (one hour) of the last one reuse cached values instead of
        // hitting the server.
        val settingsInit: y9.g_2.a_2.() -> Unit = {
            minimumFetchIntervalInSeconds = 3600
        }
        val settingsBuilder = y9.g_2.a_2()
        settingsBuilder.settingsInit()
        val settings = y9.g_2(settingsBuilder)
        Tasks.call(remoteConfig.c, y9.a_2(remoteConfig, settings, 0))

        // Reads the key/value entries of the defaults XML
        val context = remoteConfig.a
        val defaults = HashMap<String, String>()
        try {
            val resources: Resources? = context.resources
            if (resources == null) {
                Log.e(
                    "FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML."
                )
            } else {
                val xml: XmlPullParser = resources.getXml(R.xml.remote_config_defaults)
                var eventType = xml.eventType
                var tagName: String? = null
                var key: String? = null
                var value: String? = null
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Remembers the open tag so that TEXT events are matched to key or value;
                        // text outside any tag is skipped.
                        tagName = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An entry missing its key or value is logged and dropped rather than
                        // stored.
                        if (xml.name == "entry") {
                            if (key != null && value != null) {
                                // A key that appears twice keeps the later value.
                                defaults[key] = value
                            } else {
                                Log.w(
                                    "FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag."
                                )
                            }
                            // Reset so that a partial entry cannot leak its key or value into the
                            // next entry.
                            key = null
                            value = null
                        }
                        // Cleared on every closing tag so that whitespace between tags is not read
                        // as a key or value.
                        tagName = null
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        when (tagName) {
                            "key" -> key = xml.text
                            "value" -> value = xml.text
                            else -> Log.w(
                                "FirebaseRemoteConfig",
                                "Encountered an unexpected tag while parsing the defaults XML."
                            )
                        }
                    }
                    eventType = xml.next()
                }
            }
        } catch (e: XmlPullParserException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        }
        // Null when the map cannot be converted to JSON, in which case no defaults are applied.
        val defaultsContainer = try {
            JSONObject()
            val date = z9.c_2.f
            val array = JSONArray()
            val metadata = JSONObject()
            val configs = JSONObject(defaults as Map<*, *>)
            z9.c_2(configs, date, array, metadata)
        } catch (e: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
            Tasks.forResult<Void>(null)
            null
        }
        if (defaultsContainer != null) {
            remoteConfig.f.b(defaultsContainer).onSuccessTask(m_2.m)
        }

        // Fetches and activates the remote values
        val fetchHandler = remoteConfig.g
        // Uses the stored interval, falling back to the built-in default when none was saved.
        val interval = fetchHandler.h.a.getLong(
            "minimum_fetch_interval_in_seconds",
            com.google.firebase.remoteconfig.internal.a_2.j
        )
        fetchHandler.f.a().continueWithTask(fetchHandler.c, r_2(fetchHandler, interval))
            .onSuccessTask(m0_2.k)
            .onSuccessTask(remoteConfig.c, e3.b_2(remoteConfig, 3))
        super.onCreate(bundle)

        // Shows the composable content, reusing an existing compose view if there is one
        val content = MainScreen.content
        // Reuses an existing compose view so that setting the content again does not add a second
        // view.
        val existingView = window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? q0_2
        if (existingView != null) {
            existingView.setParentCompositionContext(null)
            existingView.setContent(content)
        } else {
            val composeView = q0_2(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            val decorView = window.decorView
            // Each owner tag is set only when missing, so owners already attached to the decor
            // view are kept.
            if (e5.a_2.q(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this)
            }
            if (androidx.compose.foundation.lazy.j_2.z(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this)
            }
            if (x3.e_2.a(decorView) == null) {
                x3.e_2.b(decorView, this)
            }
            setContentView(composeView, b.a_2.a)
        }
    }
}
