/*
 * Turns premium on: disables ads, marks premium unlocked, unlocks each listed addon, then runs the
 * callback.
 */
package premium.pages

import addons.RemoteAddonsManager

import ads.AdManager

import premium.PremiumState

class UnlockAddonsAction(private val callback: () -> Unit) : () -> Unit {
	override fun invoke() {
		AdManager.adsDisabled = true
		PremiumState.unlocked = true
		RemoteAddonsManager.addonsList.value.forEach {
			it.locked = false
		}
		callback()
	}
}
