package com.brineto.hh.hwcleandoctor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {

    @Test
    fun sizeTakesTheLargestUnitThatKeepsOneOrMore() {
        assertEquals("1023B", FileSizeFormatter.format(1023))
        assertEquals("1.5KB", FileSizeFormatter.format(1536))
        assertEquals("2048GB", FileSizeFormatter.format(2048L shl 30))
    }

    @Test
    fun requestCodeIsStableAndInTheLower16Bits() {
        val code = UiUtil.requestCodeFor("SCAN_QR_CODE")
        assertEquals(code, UiUtil.requestCodeFor("SCAN_QR_CODE"))
        assertTrue(code in 0..0xFFFF)
    }
}
