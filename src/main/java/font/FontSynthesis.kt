/*
 * Int-backed synthesis code; toString names values 0 to 3, others Invalid.
 */
package font

@JvmInline
value class FontSynthesis(val value: Int) {

    override fun toString(): String = when (value) {
        0 -> "None"
        1 -> "All"
        2 -> "Weight"
        3 -> "Style"
        else -> "Invalid"
    }

}
