/*
 * Serves as the body of two composable lambdas that each take three arguments. Kind 0 forwards to
 * a clickable modifier helper. Kind 1 draws an outlined, read-only text field anchored to an
 * exposed drop-down menu. The two public constructors decide the kind and what each shared field
 * holds, so one field, such as stateA, is a MutableState in one kind and a nullable Function0 in
 * the other. In kind 1, stateA holds the shown text and stateB holds the expanded flag, which both
 * the menu and the field's trailing content read.
 */
package androidx.compose.foundation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.layout.i
import androidx.compose.foundation.text.contextmenu.provider.c
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import app.proxy.ui.LabelledComposableLambda
import app.proxy.ui.ProxyEditFieldLambda
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/** Composable three-argument function: a clickable modifier body (kind 0) or a drop-down text field body (kind 1). */
class w_2 private constructor(val kind: Int, val enabled: Boolean, val label: String?, val firstValue: Any?, val secondValue: Any?, val stateA: Any?, val stateB: Any?, val items: Any?) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Sets kind 1: firstValue is the change callback, secondValue is an optional two-argument
     * function, and items is the list handed to the menu content.
     */
    constructor(firstValue: Function1<*, *>, secondValue: Function2<*, *, *>?, enabled: Boolean, stateA: MutableState<*>, label: String?, stateB: MutableState<*>, items: List<*>) : this(1, enabled, label, firstValue, secondValue, stateA, stateB, items)

    /**
     * Sets kind 0: firstValue is a String, secondValue is an optional Role, and the three function
     * fields are optional callbacks.
     */
    constructor(enabled: Boolean, label: String?, secondValue: Role?, stateA: Function0<*>?, stateB: Function0<*>?, items: Function0<*>?, firstValue: String?) : this(0, enabled, label, firstValue, secondValue, stateA, stateB, items)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> ClickableKt.d(enabled, label, secondValue as Role?, firstValue as String?, stateA as Function0<*>?, stateB as Function0<*>?, items as Function0<*>?, p1 as Modifier, p2 as Composer, p3 as Int)
        else -> {
            val stateA2 = stateA as MutableState<*>
            val stateB2 = stateB as MutableState<*>
            val boxScope = p1 as ExposedDropdownMenuBoxScope
            val composer = p2 as Composer
            val changed = p3 as Int
            // Adds the changed bits for the scope when the caller left them undetermined.
            val dirty = if ((changed and 6) == 0) {
                // Example: when changed is 0, bits 6 and 8 are clear, so composer.changed(scope)
                // is asked. It gives 4 if the scope changed and 2 if it did not.
                changed or (if (if ((changed and 8) == 0) composer.changed(boxScope) else composer.changedInstance(boxScope)) 4 else 2)
            } else {
                changed
            }
            // The body runs unless dirty masked with 0x13 equals exactly 18. Example: a dirty of 4
            // masks to 0 and runs, while 18 masks to 18 and lets the composer skip.
            if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(741895702, dirty, -1, "com.example.app.ui.OutlinedTextFieldDropDown.<anonymous> (ProxyEditDialog.kt:496)")
                }
                // The field is not editable itself and anchors the menu through the box scope. The
                // label and the stateB-based trailing content are remembered composable lambdas.
                OutlinedTextField(stateA2.value as String, firstValue as Function1<*, *>, with(boxScope) { Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable) }.fillMaxWidth(), false, false, null, rememberComposableLambda(-777027012, true, LabelledComposableLambda(label, 0), composer, 54), null, null, rememberComposableLambda(862150911, true, ProxyEditFieldLambda(stateB2, 3), composer, 54), null, null, secondValue as Function2<*, *, *>?, enabled, null, null, null, false, 0, 0, null, null, null, composer, 806879232, 0, 0, 8375736)
                val expanded = stateB2.value as Boolean
                // The dismiss callback is created only when the slot is empty, so recompositions
                // reuse the same instance.
                var onDismissRequest = composer.rememberedValue()
                if (onDismissRequest === Composer.Empty) {
                    onDismissRequest = c(stateB2, 12)
                    composer.updateRememberedValue(onDismissRequest)
                }
                // The menu opens from stateB. (dirty shl 3) and 0x70 passes the scope's changed
                // bits into the slot the menu expects.
                boxScope.ExposedDropdownMenu_vNxi1II(expanded, onDismissRequest as Function0<*>, null, null, false, null, 0L, 0.0f, 0.0f, null, rememberComposableLambda(1685420056, true, i(4, items, firstValue, stateA, stateB2), composer, 54), composer, 48, (ExposedDropdownMenuBoxScope.`$stable` shl 3) or 6 or ((dirty shl 3) and 0x70), 1020)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            // Both paths return Unit, as a composable body must.
            Unit
        }
    }
}
