/*
 * Sealed font type whose companion exposes two fixed Marker objects; Marker holds no state, so
 * only references tell them apart.
 */
package font

/**
 * Subclasses include LoadedFontFamily; the Marker instances are held separately in the companion.
 */
sealed class FontFamily {
    class Marker

    companion object {
        /**
         * primary and secondary are distinct instances, so they differ by identity.
         */
        val primary = Marker()
        val secondary = Marker()
    }
}
