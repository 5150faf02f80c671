/*
 * Turns a byte count into a short size string.
 */
package com.brineto.hh.hwcleandoctor

import java.text.DecimalFormat

object FileSizeFormatter {

    private val units = arrayOf("B", "KB", "MB", "GB")

    /** In the largest unit that keeps 1 or more: 1536 is "1.5KB". */
    fun format(bytes: Long): String {
        var size = bytes.toDouble()
        var unit = 0
        // Division stops at GB, so 2^41 bytes gives 2048GB, while values below 1024, negatives
        // included, stay in B.
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(size) + units[unit]
    }
}
