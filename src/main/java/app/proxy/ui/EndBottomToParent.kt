/*
 * Anchors a composable to the parent's bottom-end corner by linking its end and bottom edges.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope

internal object EndBottomToParent : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.end.linkTo(cs.parent.end)
        cs.bottom.linkTo(cs.parent.bottom)
    }
}
