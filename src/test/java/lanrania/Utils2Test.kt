/*
 * `areEqualDeep` is expected to ask the model's predicate, so the model compared with itself is
 * false. `isMainThread` holds on Robolectric's test thread. `bytesToHex` writes two lowercase
 * digits per byte, keeping leading zeros, for both 32 and 2 bytes.
 */
package lanrania

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Utils2Test {
    @Test
    fun deepEqualityAsksTheModel() {
        val model = Model { it == "same" }
        assertTrue(Utils2.areEqualDeep(model, "same"))
        assertFalse(Utils2.areEqualDeep(model, model))
        assertTrue(Utils2.isMainThread())
    }

    @Test
    fun hexOfAnyLength() {
        // 31 zero bytes give 62 "0"s, then 0xAB gives "ab".
        assertEquals("00".repeat(31) + "ab", Utils2.bytesToHex(ByteArray(32).apply { this[31] = 0xAB.toByte() }))
        assertEquals("ab01", Utils2.bytesToHex(byteArrayOf(0xAB.toByte(), 1)))
    }
}
