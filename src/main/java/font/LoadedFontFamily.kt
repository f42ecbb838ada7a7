package font

/**
 * A font family that holds no typeface.
 */
class LoadedFontFamily : FontFamily() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadedFontFamily) return false

        // There is no state to compare, so any two instances are equal.
        return true
    }

    // There is no typeface to hash, so all instances share one hash, as equals makes them equal.
    override fun hashCode(): Int = 0

    override fun toString(): String = "LoadedFontFamily(typeface=null)"
}
