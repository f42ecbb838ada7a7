/*
 * Shared flag that screens can collect to learn of billing trouble.
 */
package state

import kotlinx.coroutines.flow.MutableStateFlow

object BillingErrorState {
    /**
     * Turns true when the billing setup fails.
     */
    val state = MutableStateFlow(false)
}
