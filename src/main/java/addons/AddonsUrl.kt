/*
 * Joins the scheme, base, ids and field keys into one query URL string.
 */
package addons

/**
 * The app's own URL helper for the add-ons request.
 */
object AddonsUrl {
    fun build(scheme: String, base: String, ids: String, keys: String): String =
        "$scheme://$base?include=$ids&_fields=$keys"
}
