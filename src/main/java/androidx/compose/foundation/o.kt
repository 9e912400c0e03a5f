/*
 * Bundles many small one-argument callbacks into one class. Each instance holds three captured
 * values and a selector. invoke casts those values and its single argument to the types the
 * selected branch expects, then passes them to a static helper from Compose foundation, staggered
 * grid measuring, text field selection, the DataStore actor, LiveData transformations, lifecycle
 * effects or Play services tasks. The last branch builds a banner ad view from a Context instead.
 * Nothing checks the order of the captured values when the object is built, so a kind that does
 * not match its values fails with a ClassCastException only when invoke runs.
 */
package androidx.compose.foundation

import android.content.Context
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridMeasureContext
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridMeasureKt
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.datastore.core.SimpleActor
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.compose.LifecycleEffectKt
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import app.proxy.ui.AdLoadListener
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.tasks.TasksKt

/** Single-argument function that runs one of several captured lambda bodies, chosen by [kind]. */
class o(val captured1: Any?, val kind: Int, val captured2: Any?, val captured3: Any?) : Function1<Any?, Any?> {

    /**
     * Kinds 0 through 11 each select one helper. Any other value, including a negative one, falls
     * through to the ad view branch.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> BasicTooltipKt.c(captured1 as String, captured2 as CoroutineScope, captured3 as BasicTooltipState, p1 as SemanticsPropertyReceiver)
        // Kinds 1 and 2 reach different helpers with a different order. Kind 1 expects the list
        // first and the measure context second, while kind 2 expects the context first and an
        // ArrayList second.
        1 -> LazyStaggeredGridMeasureKt.a(captured1 as List<*>, captured2 as LazyStaggeredGridMeasureContext, captured3 as LazyLayoutMeasureScope, p1 as Placeable.PlacementScope)
        2 -> LazyStaggeredGridMeasureKt.c(captured1 as LazyStaggeredGridMeasureContext, captured2 as ArrayList<*>, captured3 as LazyLayoutMeasureScope, p1 as Placeable.PlacementScope)
        // Here the selection state sits between two LongRef holders, and the argument must be an
        // Offset.
        3 -> TextFieldSelectionState.l(captured1 as Ref.LongRef, captured2 as TextFieldSelectionState, captured3 as Ref.LongRef, p1 as Offset)
        4 -> TextFieldSelectionStateKt.a(captured1 as Function0<*>, captured2 as TextFieldSelectionState, captured3 as Function0<*>, p1 as Offset)
        5 -> TextFieldSelectionState_androidKt.d(captured1 as TextFieldSelectionState, captured2 as CoroutineScope, captured3 as Context, p1 as TextContextMenuBuilderScope)
        6 -> SimpleActor.a(captured1 as Function1<*, *>, captured2 as SimpleActor<*>, captured3 as Function2<*, *, *>, p1 as Throwable)
        // Only this branch passes the argument on without a cast, so any value, including null,
        // reaches the helper.
        7 -> Transformations.a(captured1 as Function1<*, *>, captured2 as Ref.ObjectRef<*>, captured3 as MediatorLiveData<*>, p1)
        // Kinds 8, 9 and 10 all take a LifecycleOwner first and a DisposableEffectScope as the
        // argument. They differ only in the helper they call and in their second and third
        // captured values.
        8 -> LifecycleEffectKt.o(captured1 as LifecycleOwner, captured2 as Lifecycle.Event, captured3 as State<*>, p1 as DisposableEffectScope)
        9 -> LifecycleEffectKt.p(captured1 as LifecycleOwner, captured2 as LifecycleStartStopEffectScope, captured3 as Function1<*, *>, p1 as DisposableEffectScope)
        10 -> LifecycleEffectKt.l(captured1 as LifecycleOwner, captured2 as LifecycleResumePauseEffectScope, captured3 as Function1<*, *>, p1 as DisposableEffectScope)
        11 -> TasksKt.a(captured1 as CancellationTokenSource, captured2 as Deferred<*>, captured3 as TaskCompletionSource<*>, p1 as Throwable)
        else -> {
            // In this branch all three captured values go only to the listener built below.
            val adViewRef = captured1 as Ref.ObjectRef<*>
            val coroutineScope = captured2 as CoroutineScope
            val adLoaded = captured3 as MutableState<*>
            val context = p1 as Context
            // Each call builds a new view tied to the Context given as the argument.
            val adView = AdView(context)
            adView.setAdUnitId("CKFNWoI")
            adView.setAdSize(AdSize.BANNER)
            // The listener gets the captured reference, scope and state.
            adView.setAdListener(AdLoadListener(adViewRef, coroutineScope, adLoaded))
            AdRequest.Builder().build()
            // The configured view is the result of invoke.
            adView
        }
    }
}
