/*
 * Measures a ConstraintLayout's children through the measurer, which fills a shared placeable map,
 * then lays them out from that map, so performMeasure must run before performLayout.
 */
package app.proxy.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

private class ConstraintMeasurePolicy(
    private val stateA: MutableState<*>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val stateB: MutableState<*>
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, incoming: Constraints): MeasureResult {
        // Reading stateA here, and stateB after measuring, subscribes this measure pass to both
        // states, so a change to either one forces a remeasure.
        stateA.value
        // A fresh map each pass, filled by performMeasure and read back during placement.
        val placeables = mutableMapOf<Measurable, Placeable>()
        val layoutSize = measurer.performMeasure(incoming, layoutDirection, constraintSet, measurables, placeables, 257)
        stateB.value
        return layout(layoutSize.width, layoutSize.height) {
            with(measurer) { performLayout(measurables, placeables) }
        }
    }
}
