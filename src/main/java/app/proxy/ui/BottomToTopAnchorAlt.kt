/*
 * Same constraint block as its sibling: the item hugs the parent's end edge and its bottom sits on
 * topRef's top edge.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BottomToTopAnchorAlt(
    private val topRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(topRef.top)
    }
}
