package font

/**
 * Font weight expresses the thickness of the characters in the font.
 *
 * @param weight The font weight. It can be in a range of [1, 1000].
 * Throws [IllegalArgumentException] if the value is out of the range.
 */
class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // Out-of-range values fail at construction, so every instance holds a weight from 1 to
        // 1000.
        require(weight in 1..1000) {
            "Font weight can be in range [1, 1000]. Current value: $weight"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false

        return weight == other.weight
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    /**
     * Orders by numeric weight, matching equals, so W500 < W600.
     */
    override fun compareTo(other: FontWeight): Int {
        return weight.compareTo(other.weight)
    }

    /**
     * Equal weights give equal hashes, matching equals.
     */
    override fun hashCode(): Int {
        return weight
    }

    companion object {
        /**
         * Declared before Medium because companion properties initialize in order; Medium reads
         * W500.
         */
        val W500: FontWeight = FontWeight(500)

        /**
         * Font weight with a value of 600.
         */
        val W600: FontWeight = FontWeight(600)

        val Light: FontWeight = FontWeight(300)

        val Normal: FontWeight = FontWeight(400)

        /**
         * Font weight with a value of 500.
         */
        val Medium: FontWeight = W500

        val Bold: FontWeight = FontWeight(700)

        /**
         * Nine weights from 100 to 900 in ascending order; Medium here is the W500 instance.
         */
        val VALUES: List<FontWeight> = listOf(
            FontWeight(100), FontWeight(200), Light, Normal, Medium, W600, Bold, FontWeight(800), FontWeight(900)
        )
    }
}
