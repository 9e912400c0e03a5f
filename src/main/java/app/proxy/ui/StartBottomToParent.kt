/*
 * Anchors a composable to the parent's bottom-start corner by linking its start and bottom edges.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope

internal object StartBottomToParent : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.start.linkTo(cs.parent.start)
        cs.bottom.linkTo(cs.parent.bottom)
    }
}
