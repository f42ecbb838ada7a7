/*
 * Tests font value types through what they show from outside: a weight accepts 1 through 1000, a
 * FontWeight(500) equals and hashes like Medium, weights order by number, VALUES lists 100 to 900
 * with the W500 constant itself as its fifth entry, style and synthesis print a name for each int
 * code and Invalid for the first code past the known ones, and any two LoadedFontFamily objects
 * are equal.
 */
package font

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class FontTest {
    @Test
    fun weightsAreCheckedComparedAndListed() {
        assertEquals(listOf(1, 1000), listOf(FontWeight(1), FontWeight(1000)).map { it.weight })
        // 0 and 1001 lie one step outside each end of the range 1..1000.
        listOf(0, 1001).forEach { assertThrows(IllegalArgumentException::class.java) { FontWeight(it) } }
        assertEquals(FontWeight(500), FontWeight.Medium)
        assertEquals(FontWeight(500).hashCode(), FontWeight.Medium.hashCode())
        assertNotEquals(FontWeight.W500, FontWeight.W600)
        assertTrue(FontWeight.W500 < FontWeight.W600)
        assertEquals((1..9).map { it * 100 }, FontWeight.VALUES.map { it.weight })
        assertSame(FontWeight.W500, FontWeight.VALUES[4])
    }

    @Test
    fun styleAndSynthesisNames() {
        assertEquals(listOf("Normal", "Italic", "Invalid"), (0..2).map { FontStyle(it).toString() })
        assertEquals(listOf("None", "All", "Weight", "Style", "Invalid"), (0..4).map { FontSynthesis(it).toString() })
    }

    @Test
    fun loadedFamiliesAreAllEqual() {
        assertEquals(LoadedFontFamily(), LoadedFontFamily())
        assertNotEquals(LoadedFontFamily(), NamedFontFamily())
        assertEquals(1, hashSetOf(LoadedFontFamily(), LoadedFontFamily()).size)
    }
}
