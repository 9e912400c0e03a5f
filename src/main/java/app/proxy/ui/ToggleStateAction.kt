/*
 * Click action that flips a boolean state and, in the same step, marks the inline constraint set
 * as dirty.
 */
package app.proxy.ui

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

private class ToggleStateAction(
    private val state: MutableState<Boolean>,
    private val constraintSetForInlineDsl: ConstraintSetForInlineDsl
) :
    Function0<Unit> {
    override fun invoke() {
        state.value = !state.value
        constraintSetForInlineDsl.setKnownDirty(true)
    }

}
