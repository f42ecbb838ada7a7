/*
 * Process-wide premium flag, read by RemoteAddonsManager each time it locks add-ons.
 */
package premium

object PremiumState {
    /**
     * True once the subscription is bought; no add-on is locked from then on.
     */
    var unlocked: Boolean = false
}
