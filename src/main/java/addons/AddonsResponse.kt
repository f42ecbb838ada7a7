package addons

import dev.torvebex.minigid.remote.AddonData

/**
 * The content server's answer: a JSON array of add-ons.
 */
class AddonsResponse : ArrayList<AddonData>()
