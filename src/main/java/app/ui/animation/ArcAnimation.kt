package app.ui.animation

import androidx.compose.runtime.mutableFloatStateOf

/**
 * One ring of the doughnut: the received share drawn green from the top, the sent share red after
 * it, as start angles and sweeps in degrees.
 */
class ArcAnimation {
    val greenStart = mutableFloatStateOf(-90f)
    val greenSweep = mutableFloatStateOf(0f)
    val redStart = mutableFloatStateOf(-90f)
    val redSweep = mutableFloatStateOf(0f)

    /** Splits the ring between [received] and [sent]; with neither, the ring is empty. */
    fun update(received: Long, sent: Long) {
        val all = received + sent
        val green = if (all == 0L) 0f else 360f * received / all
        greenSweep.floatValue = green
        redStart.floatValue = -90f + green
        redSweep.floatValue = if (all == 0L) 0f else 360f - green
    }
}
