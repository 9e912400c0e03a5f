/*
 * Pins a composable's end to the parent's end and its bottom to ref's top, placing it directly
 * above ref at the end side.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class EndBelowRef(
    private val ref: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.end.linkTo(cs.parent.end)
        cs.bottom.linkTo(ref.top)
    }
}
