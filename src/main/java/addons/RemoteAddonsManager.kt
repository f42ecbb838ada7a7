/*
 * Holds the current add-ons as a StateFlow that screens collect, and deliver refills it after each
 * successful request.
 */
package addons

import dev.torvebex.minigid.remote.AddonData
import kotlinx.coroutines.flow.MutableStateFlow
import premium.PremiumState

object RemoteAddonsManager {
    val addonsList = MutableStateFlow<List<AddonData>>(listOf())

    /**
     * Captures the src value of each img tag, in single or double quotes; group 1 holds the URL.
     */
    private val imageSource = Regex("<img[^>]*?\\ssrc=[\"']([^\"']+)[\"']")

    /**
     * Takes the pictures of each add-on from the <img> tags of its content and, while premium is
     * off, locks every add-on at an odd position.
     */
    fun deliver(addons: List<AddonData>) {
        addons.forEachIndexed { index, addon ->
            addon.allImagesUrls = imageSource.findAll(addon.content.rendered).map { it.groupValues[1] }.toList()
            addon.locked = !PremiumState.unlocked && index % 2 == 1
        }
        addonsList.value = addons
    }
}
