/*
 * Checks FileSizeFormatter at the 1024 boundary, on a fractional KB value and at the GB cap,
 * without Android.
 */
package com.brineto.hh.hwcleandoctor

import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {

    @Test
    fun sizeTakesTheLargestUnitThatKeepsOneOrMore() {
        assertEquals("1023B", FileSizeFormatter.format(1023))
        assertEquals("1.5KB", FileSizeFormatter.format(1536))
        assertEquals("2048GB", FileSizeFormatter.format(2048L shl 30))
    }
}
