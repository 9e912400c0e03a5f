/*
 * A custom View that keeps three pairs of arc angles and draws them as concentric rings. The
 * update methods turn percentages into degrees and only store them. onDraw reads the stored
 * sweeps, sizes each ring's oval from the view's bounds, and draws green clockwise from twelve
 * o'clock, with red continuing where green stops.
 */
package com.daldalix.everyproxy.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.daldalix.everyproxy.R

/**
 * Three rings as the Compose Doughnut draws them: outer for the peak rates, middle for the current
 * rates, inner for the totals. Each ring shows the received share in green and the sent share in red,
 * as percentages.
 */
class DoughnutView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** Green and red sweeps in degrees, outer, middle and inner ring. */
    private val sweeps = Array(3) { floatArrayOf(0f, 0f) }
    private val green = stroke(R.color.subtle_green)
    private val red = stroke(R.color.subtle_red)
    private val box = RectF()

    /**
     * The stroke width is in pixels, not dp. The round cap extends past each arc end by half the
     * width.
     */
    private fun stroke(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = ContextCompat.getColor(context, color)
        style = Paint.Style.STROKE
        strokeWidth = 15f
        strokeCap = Paint.Cap.ROUND
    }

    /** [received] percent of the peak rates was received, the rest sent. */
    fun updateMax(received: Double) = update(0, received, 100 - received)

    /**
     * Unlike the other two, both shares are given here, so they need not add up to 100.
     */
    fun updateCurrent(received: Double, sent: Double) = update(1, received, sent)

    fun updateTotal(received: Double) = update(2, received, 100 - received)

    private fun update(ring: Int, received: Double, sent: Double) {
        // Percent to degrees: 25 percent gives a 90-degree sweep and 100 a full circle. The new
        // angles appear at the next onDraw.
        sweeps[ring][0] = (received * 3.6).toFloat()
        sweeps[ring][1] = (sent * 3.6).toFloat()
    }

    /** The ring's green and red sweeps in degrees. */
    fun sweepsOf(ring: Int): Pair<Float, Float> = sweeps[ring][0] to sweeps[ring][1]

    override fun onDraw(canvas: Canvas) {
        // The 8 dp inset keeps the outer ring's stroke, which lies half outside its oval, within
        // the view.
        val inset = 8 * resources.displayMetrics.density
        val width = width - 2 * inset
        val height = height - 2 * inset
        for (ring in 0..2) {
            // Outer ring fills the box, the middle is two thirds of it, the inner one third, centred.
            val scale = (3 - ring) / 3f
            // Example: a 300 by 300 px view at density 2 has inset 16 and width 268. The middle
            // ring's scale of 2/3 gives left = 16 + 268/6 ≈ 60.7 and a side of about 178.7.
            val left = inset + width * (1 - scale) / 2
            val top = inset + height * (1 - scale) / 2
            box.set(left, top, left + width * scale, top + height * scale)
            val (greenSweep, redSweep) = sweeps[ring]
            canvas.drawArc(box, -90f, greenSweep, false, green)
            // Red starts where green ends, so the two shares read as one continuous ring.
            canvas.drawArc(box, -90f + greenSweep, redSweep, false, red)
        }
    }
}
