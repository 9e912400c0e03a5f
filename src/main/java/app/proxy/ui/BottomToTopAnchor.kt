/*
 * Constraint block for a ConstraintLayout item that pins its end to the parent's end and rests its
 * bottom on targetRef's top edge.
 */
package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BottomToTopAnchor(private val targetRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(targetRef.top)
    }
}
