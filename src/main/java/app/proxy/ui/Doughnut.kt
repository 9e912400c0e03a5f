/*
 * Draws three concentric animated rings, each a green and a red arc whose start and sweep angles
 * come from the matching animation state in DoughnutRings. The rings shrink by thirds of the
 * padded canvas (full size, two thirds, one third), and all of them share one center. Because the
 * float states are read inside the draw block, a change to an angle only redraws the canvas.
 */
package app.proxy.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.daldalix.everyproxy.R
import app.stats.DoughnutRings

@Composable
fun Doughnut(
    modifier: Modifier,
    doughnutState: DoughnutRings
) {
    val greenTone = colorResource(R.color.subtle_green)
    val redTone = colorResource(R.color.subtle_red)
    Canvas(modifier.padding(8.dp)) {
        // Outer ring
        val outerAnim = doughnutState.outer
        // With no topLeft or size, the arc fills the whole padded canvas; false draws an open
        // stroke rather than a wedge, and the 15f stroke width is in pixels.
        drawArc(SolidColor(greenTone), outerAnim.greenStart.floatValue, outerAnim.greenSweep.floatValue, false, style = Stroke(15f, cap = StrokeCap.Round))
        drawArc(SolidColor(redTone), outerAnim.redStart.floatValue, outerAnim.redSweep.floatValue, false, style = Stroke(15f, cap = StrokeCap.Round))

        // Middle ring
        val diameter = size.width
        val height = size.height
        val margin = diameter / 3f
        val innerDiameter = diameter / 3f * 2f
        // An offset of one sixth centers the two-thirds box: on a 300x300 canvas this ring spans
        // 50 to 250.
        val topLeftX = diameter / 3f / 2f
        val topLeftY = height / 3f / 2f
        val midAnim = doughnutState.middle
        drawArc(SolidColor(greenTone), midAnim.greenStart.floatValue, midAnim.greenSweep.floatValue, false, Offset(topLeftX, topLeftY), Size(innerDiameter, height / 3f * 2f), style = Stroke(15f, cap = StrokeCap.Round))
        drawArc(SolidColor(redTone), midAnim.redStart.floatValue, midAnim.redSweep.floatValue, false, Offset(topLeftX, topLeftY), Size(innerDiameter, height / 3f * 2f), style = Stroke(15f, cap = StrokeCap.Round))

        // Inner ring
        val centerSize = diameter / 3f
        val centerY = height / 3f
        val innerAnim = doughnutState.inner
        // An offset of one third with a size of one third keeps the ring centered: on a 300x300
        // canvas its box spans 100 to 200.
        drawArc(SolidColor(greenTone), innerAnim.greenStart.floatValue, innerAnim.greenSweep.floatValue, false, Offset(margin, centerY), Size(centerSize, height / 3f), style = Stroke(15f, cap = StrokeCap.Round))
        drawArc(SolidColor(redTone), innerAnim.redStart.floatValue, innerAnim.redSweep.floatValue, false, Offset(margin, centerY), Size(centerSize, height / 3f), style = Stroke(15f, cap = StrokeCap.Round))
    }
}
