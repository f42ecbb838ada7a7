/*
 * Int-backed style code; toString names 0 and 1, others Invalid.
 */
package font

@JvmInline
value class FontStyle(val style: Int) {

    override fun toString(): String = when (style) {
        0 -> "Normal"
        1 -> "Italic"
        else -> "Invalid"
    }
}
