/*
 * Keeps Compose state for the formatted receive and send rates, peaks and totals, plus a
 * DoughnutRings with three new ArcAnimation instances. Callers assign the text properties
 * themselves. The companion formatters turn raw byte counts into display strings, truncating to
 * whole numbers.
 */
package app.proxy.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.stats.DoughnutRings
import app.ui.animation.ArcAnimation

/**
 * Tracks and formats live traffic stats (speeds, totals, and peaks).
 */
class TrafficStats {

    // Formatted values, all starting at zero.
    var maxReceivedText by mutableStateOf(formatBitsPerSecond(0L))
    var currentReceivedText by mutableStateOf(formatBitsPerSecond(0L))
    var totalReceivedText by mutableStateOf(formatBytes(0L))
    var maxSentText by mutableStateOf(formatBitsPerSecond(0L))
    var currentSentText by mutableStateOf(formatBitsPerSecond(0L))
    var totalSentText by mutableStateOf(formatBytes(0L))

    val rings = DoughnutRings().apply {
        firstArc = ArcAnimation()
        secondArc = ArcAnimation()
        thirdArc = ArcAnimation()
    }
    companion object {
        /**
         * Multiplies by 8 and steps in decimal units: 2,500 bytes/s becomes 20,000 bps and shows
         * as "20 kbps".
         */
        fun formatBitsPerSecond(bytesPerSecond: Long): String {
            val bps = bytesPerSecond * 8
            return when {
                bps < 1_000 -> "$bps bps"
                bps < 1_000_000 -> "${bps / 1_000} kbps"
                else -> "${bps / 1_000_000} Mbps"
            }
        }

        /**
         * Steps in binary units of 1024 with integer division, so 1,536 bytes shows as "1 kB".
         */
        fun formatBytes(bytes: Long): String {
            return when {
                bytes < 1024L -> "$bytes B"
                bytes < 1024L * 1024L -> "${bytes / 1024L} kB"
                else -> "${bytes / (1024L * 1024L)} MB"
            }
        }
    }
}
