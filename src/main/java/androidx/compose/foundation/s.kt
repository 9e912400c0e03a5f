/*
 * Holds a captured Long beside three other captured values and runs one of three drawing or
 * paragraph helpers, chosen by kind, with the single argument. The Long is always passed to the
 * helper unchanged, but its place in the argument list differs from one branch to another.
 */
package androidx.compose.foundation

import androidx.compose.material3.internal.FloatProducer
import androidx.compose.material3.pulltorefresh.PullToRefreshKt
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.MultiParagraph
import androidx.compose.ui.text.ParagraphInfo
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/** Single-argument function carrying a captured [Long] that runs one of several lambda bodies, chosen by [kind]. */
class s(val captured1: Any?, val captured2: Any?, val longArg: Long, val captured3: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * This constructor always sets kind 2 and puts the Long first, matching the parameter order of
     * the MultiParagraph helper.
     */
    constructor(longArg: Long, captured1: FloatArray, captured2: Ref.IntRef, captured3: Ref.FloatRef) : this(captured1, captured2, longArg, captured3, 2)

    /**
     * Kind 0 draws a border, kind 1 draws the pull-to-refresh indicator, and any other value falls
     * to the paragraph helper.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // The ColorFilter may be null, while the other captured values are cast to non-null types.
        0 -> BorderModifierNode.c(captured1 as Rect, captured2 as Ref.ObjectRef<*>, longArg, captured3 as ColorFilter?, p1 as ContentDrawScope)
        1 -> PullToRefreshKt.f(captured1 as FloatProducer, captured2 as State<*>, longArg, captured3 as Path, p1 as DrawScope)
        else -> MultiParagraph.b(longArg, captured1 as FloatArray, captured2 as Ref.IntRef, captured3 as Ref.FloatRef, p1 as ParagraphInfo)
    }
}
