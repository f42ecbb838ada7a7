package font

/**
 * Represents a font family with a given name.
 */
class NamedFontFamily : FontFamily() {

    /**
     * The name of this [FontFamily]
     */
    var name: String? = null
}
