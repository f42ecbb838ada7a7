/*
 * Sets up the app's services and then shows the Compose screen. onCreate connects Play Billing
 * unless the cross-platform SDK flag is on, starts analytics and configures Remote Config. It then
 * parses the defaults XML into a map and starts a fetch and activate. Only after all that does it
 * call super.onCreate and attach MainScreen.content. The Remote Config calls are asynchronous and
 * nothing here waits for them.
 */
package dev.torvebex.minigid

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import com.android.billingclient.api.BillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import billing.BillingManager
import billing.BillingSetupListener

import config.AppConfig

import java.io.IOException
import java.util.HashMap

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import purchases.PurchaseListener

import ru.siren.head.mods.R

import ui.MainScreen

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    override fun onCreate(bundle: Bundle?) {
        //billing
        if (!AppConfig.crossplatformSdk) {
            // A new client is built and connected on every onCreate, including after recreation,
            // and replaces the one held by BillingManager.
            BillingManager.billingClient =
                BillingClient.newBuilder(this).setListener(PurchaseListener).enablePendingPurchases().build()
            BillingManager.billingClient.startConnection(BillingSetupListener())
        }
        //analytics
        FirebaseAnalytics.getInstance(this)
        //remoteConfig
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder().apply {
            // Within one hour of a successful fetch, further fetches return the cached values
            // instead of contacting the server.
            minimumFetchIntervalInSeconds = 3600
        }.build()
        remoteConfig.setConfigSettingsAsync(settings)

        // Reads the key/value entries of the defaults XML
        val context = applicationContext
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
                // A start tag records its name, and text under key or value fills that slot. The
                // closing entry tag then stores the pair: for example, entry with key a and value
                // 1 yields a → 1.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.name == "entry") {
                            // An entry that lacks a key or a value is skipped with a warning. A
                            // repeated key keeps the last value read.
                            if (key != null && value != null) {
                                defaults[key] = value
                            } else {
                                Log.w(
                                    "FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag."
                                )
                            }
                            // Reset after each entry, so a half-filled entry does not carry into
                            // the next one.
                            key = null
                            value = null
                        }
                        // Cleared at every end tag, so text after a closing tag is not assigned to
                        // it.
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
            // A parse or read error stops the loop, but the entries read before it stay in the map
            // and are still used as defaults.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        }
        // If the resources were missing or parsing failed at once, an empty map is passed.
        remoteConfig.setDefaultsAsync(defaults)

        // Fetches and activates the remote values
        remoteConfig.fetchAndActivate()
        super.onCreate(bundle)

        // Shows the composable content, reusing an existing compose view if there is one
        val content = MainScreen.content
        // Only the first child of the content frame is checked, and only if it is a ComposeView.
        val existingView = window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ComposeView
        if (existingView != null) {
            existingView.setParentCompositionContext(null)
            existingView.setContent(content)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            val decorView = window.decorView
            // ComposeView looks up lifecycle, ViewModel store and saved-state owners in its view
            // tree. Each one is set to this activity on the decor view only when none is already
            // present.
            if (decorView.findViewTreeLifecycleOwner() == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this)
            }
            if (decorView.findViewTreeViewModelStoreOwner() == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this)
            }
            if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
                decorView.setViewTreeSavedStateRegistryOwner(this)
            }
            setContentView(
                composeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }
}
