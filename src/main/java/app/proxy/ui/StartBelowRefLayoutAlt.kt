/*
 * Links a composable's start to the parent's start and its bottom edge to ref's top, so it rests
 * directly above ref.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class StartBelowRefLayoutAlt(
    private val ref: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.start.linkTo(cs.parent.start)
        cs.bottom.linkTo(ref.top)
    }
}
