package app.proxy.ui

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Links start, end and bottom to the parent's, so a composable sits on the bottom edge,
 * horizontally centered unless stretched.
 */
internal object StartEndBottomToParent : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.start.linkTo(cs.parent.start)
        cs.end.linkTo(cs.parent.end)
        cs.bottom.linkTo(cs.parent.bottom)
    }
}
