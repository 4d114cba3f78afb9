package com.obdetia.core.database

import java.security.SecureRandom
import java.util.UUID

/**
 * UUIDv7 — a time-ordered identifier.
 *
 * Sorting by `id` approximates sorting by creation time. Layout: 48-bit millisecond timestamp,
 * then version and variant bits, then 74 random bits.
 */
object Uuid7 {

    private val random = SecureRandom()

    /** Returns a new canonical-format UUIDv7 string ("8-4-4-4-12" hex groups). */
    fun newId(): String = newId(System.currentTimeMillis())

    /** Builds an id from an explicit timestamp. */
    internal fun newId(epochMillis: Long): String {
        val randA = random.nextLong() and 0x0FFFL // 12 random bits for rand_a
        val randB = random.nextLong() and 0x3FFF_FFFF_FFFF_FFFFL // 62 random bits for rand_b

        // Infix calls run left to right, so the timestamp is cut to 48 bits before the shift. For
        // example, millis 1 gives 0x10000 before the version and randA are added.
        val msb = (epochMillis and 0xFFFF_FFFF_FFFFL shl 16) or
            0x7000L or // version 7 in bits 76-79
            randA
        // The top bit comes from MIN_VALUE, and randB's mask clears the next bit.
        val lsb = Long.MIN_VALUE or randB // variant "10" in the top two bits of the low half

        return UUID(msb, lsb).toString()
    }
}
