/*
 * Supplies a read-only dropdown text field and the proxy edit dialog. The dialog remembers a form
 * state and a hosts list, and creates a ScreenViewLogger over the coroutine scope, analytics
 * instance and that hosts list. It invokes the logger once per context and hands the state, the
 * callbacks and a pre-resolved success message to ProxyEditDialogContent inside a Dialog.
 */
package app.proxy.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import app.ui.shared.ProxyConfig
import app.util.ProxyHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.daldalix.everyproxy.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutlinedTextFieldDropDown(
    modifier: Modifier,
    label: String,
    items: List<String>,
    value: String?,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    content: (@Composable () -> Unit)?
) {
    var expanded by remember { mutableStateOf(false) }
    // Remembered without a key, so the field shows the initial value for its whole life: if the
    // caller first passes "HTTP" and later "SOCKS", it still shows "HTTP" until an item is picked;
    // a null value shows as empty.
    var text by remember { mutableStateOf(value ?: "") }

    // Each expand request flips the flag, so tapping the anchor opens the menu and tapping it
    // again closes it.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier
    ) {
        // Read-only with a no-op change handler, so menu picks are the only way to change the
        // text; passing enabled to menuAnchor keeps a disabled field from opening the menu.
        androidx.compose.material3.OutlinedTextField(
            value = text,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            leadingIcon = content,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded
                )
            },
            colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors(),
            enabled = enabled,
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled)
                .fillMaxWidth()
        )
        // Dismissing the menu only closes it and leaves the text and the caller's value unchanged.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // On a pick, the local text is set before the caller is told, and then the menu
            // closes; an empty list opens an empty menu.
            items.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        text = option
                        onValueChange(option)
                        expanded = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                )
            }
        }
    }
}

@Composable
fun ProxyEditDialog(
    proxy: ProxyConfig,
    onCancel: () -> Unit,
    onSave: (ProxyConfig) -> Unit,
    snackbarHostState: SnackbarHostState
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Not remembered, so this check runs again on every recomposition.
    val isBridgeInstalled = ProxyHelper.isBridgeInstalled(context)
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    // Remembered without a key, so a different proxy passed on recomposition does not reset the
    // form.
    val formState = remember { mutableStateOf(ProxyFormState(proxy)) }
    // Resolved here because stringResource needs composition; the plain string can then be used
    // from coroutines.
    val testSuccessMsg = stringResource(R.string.proxy_dialog_test_success)
    val hosts = remember { mutableStateOf<List<String>>(emptyList()) }
    // Rebuilt only when the scope or analytics instance changes, and every instance writes into
    // the same hosts state.
    val screenViewLogger = remember(coroutineScope, firebaseAnalytics) {
        // The cast only widens the element type so that this list can be passed where List<Any> is
        // expected.
        @Suppress("UNCHECKED_CAST")
        ScreenViewLogger(
            1,
            coroutineScope,
            firebaseAnalytics,
            hosts as MutableState<List<Any>>
        )
    }

    // Keyed on context, so the logger runs once and runs again only when the context changes.
    LaunchedEffect(context) { screenViewLogger.invoke() }

    // The empty dismiss handler keeps back presses and outside taps from closing the dialog.
    Dialog(
        onDismissRequest = {},
        content = {
            ProxyEditDialogContent(
                proxy,
                hosts,
                formState,
                isBridgeInstalled,
                context,
                { onCancel() },
                coroutineScope,
                snackbarHostState,
                testSuccessMsg,
                onSave
            )
        }
    )
}
