package com.applovin.impl.adview.activity.b

/**
 * The app's own URL helper for the add-ons request (its build placed it in this package).
 */
object h_2 {
    fun a(scheme: String, base: String, ids: String, keys: String): String =
        "$scheme://$base?include=$ids&_fields=$keys"
}
