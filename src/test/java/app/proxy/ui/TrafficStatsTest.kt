/*
 * Pins the unit boundaries of the speed and size formatters.
 */
package app.proxy.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class TrafficStatsTest {
    @Test
    fun bitsPerSecondChangeUnitAtEachDecimalBoundary() {
        // Bytes per second times 8, in decimal steps and truncated: 125 gives 1000 bps, shown as 1
        // kbps, and 124,999 gives 999,992 bps, still 999 kbps.
        assertEquals(
            listOf("992 bps", "1 kbps", "999 kbps", "1 Mbps"),
            listOf(124L, 125L, 124_999L, 125_000L).map(TrafficStats::formatBitsPerSecond)
        )
    }

    @Test
    fun bytesChangeUnitAtEachBinaryBoundary() {
        // Sizes step at 1024: 1,048,575 bytes is 1023.99 kB, shown as 1023 kB.
        assertEquals(
            listOf("1023 B", "1 kB", "1023 kB", "1 MB"),
            listOf(1023L, 1024L, 1024L * 1024 - 1, 1024L * 1024).map(TrafficStats::formatBytes)
        )
    }
}
