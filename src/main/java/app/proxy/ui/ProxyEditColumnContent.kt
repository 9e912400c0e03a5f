/*
 * Renders the scrollable form inside the proxy edit dialog and turns the user's edits into a saved
 * proxy. Every input reads from and writes to the MutableState fields inside editState, so edits
 * survive recomposition and become visible to the Test and Save handlers. The proxy type decides
 * whether the authentication and network bridge sections appear. The form writes to the proxy only
 * through Save. Save first runs editState.validate(context), then merges the edited values over
 * the original proxy and passes the result to onSave. Cancel only calls onDismiss.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.shared.Credentials
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.R
import kotlinx.coroutines.CoroutineScope

// Card content of the proxy edit dialog: address, port, options and the action buttons.
class ProxyEditColumnContent(
    private val proxy: ProxyConfig,
    private val hosts: MutableState<List<String>>,
    private val editState: MutableState<ProxyFormState>,
    private val networkBridgeInstalled: Boolean,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val testSuccessMessage: String,
    private val onSave: (ProxyConfig) -> Unit,
) {
    /**
     * Called with the ColumnScope of the surrounding container, such as a card's content lambda.
     * with(columnScope) makes that scope the receiver for the body, and the result is whatever the
     * inner Column returns.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        // Taken from the constructor's proxy, not from editState, so the PAC checks below stay
        // fixed while the dialog is open.
        val proxyType = proxy.type

        // Vertical scrolling keeps the lower rows and the action buttons reachable when the
        // content is taller than the dialog.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Icon(
                modifier = Modifier
                    .padding(start = 8.dp, top = 24.dp, end = 8.dp)
                    .fillMaxWidth(),
                painter = painterResource(id = R.drawable.baseline_edit_24),
                contentDescription = "",
            )

            // The dropdown offers hosts.value as suggestions. Reading it here makes the field
            // recompose when hosts changes. Typed or picked text goes straight into
            // editState.ipAddress.
            OutlinedTextFieldDropDown(
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                    .fillMaxWidth(),
                label = stringResource(id = R.string.proxy_dialog_ip_address),
                items = hosts.value,
                value = editState.value.ipAddress.value,
                onValueChange = { editState.value.ipAddress.value = it },
                enabled = true,
                content = null,
            )
            // The IP error appears as a plain Text under the dropdown, not as supportingText. It
            // shows only while a message is set.
            editState.value.ipErrorMessage.value?.let { msg ->
                Text(text = msg, modifier = Modifier.padding(start = 24.dp, end = 8.dp))
            }

            // The port is kept as raw text while editing and is converted to a number only in the
            // save handler.
            OutlinedTextField(
                value = editState.value.portText.value,
                onValueChange = { portText -> editState.value.portText.value = portText },
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                    .fillMaxWidth(),
                label = DialogContentComposables.portLabel,
                supportingText = if (editState.value.portErrorMessage.value != null) ({
                    // The state is read again inside the lambda because it runs at its own
                    // composition time. This null check guards against the message being cleared
                    // between the outer test and this read.
                    val msg = editState.value.portErrorMessage.value
                    if (msg != null) {
                        Text(text = msg)
                    }
                }) else null,
                isError = editState.value.portError.value,
            )

            // Each option row splits its width 0.75 for the labels and 0.25 for the control.
            // IntrinsicSize.Min height lets the row size to its tallest child so the checkbox
            // centres against both lines of text.
            Row(
                modifier = Modifier
                    .padding(start = 4.dp, top = 8.dp)
                    .height(IntrinsicSize.Min)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .weight(0.75f)
                        .wrapContentWidth(Alignment.Start),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title line, followed by a smaller description line in labelSmall style.
                    Text(text = stringResource(id = R.string.proxy_dialog_power_save))
                    Text(
                        text = stringResource(id = R.string.proxy_dialog_power_save_description),
                        style = AppTheme.typography.labelSmall,
                    )
                }
                // A null flag shows as unchecked. After any click the state holds true or false,
                // and from then on save uses it instead of the stored proxy value.
                Checkbox(
                    checked = editState.value.powerSaveEnabled.value ?: false,
                    onCheckedChange = { state ->
                        editState.value.powerSaveEnabled.value = state
                    },
                    modifier = Modifier
                        .weight(0.25f)
                        .wrapContentWidth(Alignment.End),
                )
            }

            Row(
                modifier = Modifier
                    .padding(start = 4.dp, top = 8.dp)
                    .height(IntrinsicSize.Min)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .weight(0.75f)
                        .wrapContentWidth(Alignment.Start),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(text = stringResource(id = R.string.proxy_dialog_auto_start))
                    Text(
                        text = stringResource(id = R.string.proxy_dialog_auto_start_description),
                        style = AppTheme.typography.labelSmall,
                    )
                }
                // Same null handling as the power save box. An untouched box keeps
                // proxy.autoStartEnabled on save.
                Checkbox(
                    checked = editState.value.autoStartEnabled.value ?: false,
                    onCheckedChange = { state ->
                        editState.value.autoStartEnabled.value = state
                    },
                    modifier = Modifier
                        .weight(0.25f)
                        .wrapContentWidth(Alignment.End),
                )
            }

            // PAC proxies hide the authentication controls. Save still copies the auth flag and
            // credentials from editState or proxy, so hiding them does not reset those values.
            if (proxyType != ProxyType.PAC) {
                Row(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 8.dp)
                        .height(IntrinsicSize.Min)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .weight(0.75f)
                            .wrapContentWidth(Alignment.Start),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(text = stringResource(id = R.string.proxy_dialog_basic_authentication))
                        Text(
                            text = stringResource(id = R.string.proxy_dialog_basic_authentication_description),
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                    // Toggling this box adds or removes the username and password fields on the
                    // next recomposition, because both blocks below test this same state.
                    Checkbox(
                        checked = editState.value.basicAuthenticationEnabled.value ?: false,
                        onCheckedChange = { state ->
                            editState.value.basicAuthenticationEnabled.value = state
                        },
                        modifier = Modifier
                            .weight(0.25f)
                            .wrapContentWidth(Alignment.End),
                    )
                }

                // The username and password fields show only when basic authentication is exactly
                // true. Null and false both hide them.
                if (editState.value.basicAuthenticationEnabled.value == true) {
                    // A null username is displayed as empty text. Once the user types, the state
                    // is non-null, so save keeps the typed text even if it is later cleared,
                    // rather than falling back to the stored credentials.
                    OutlinedTextField(
                        value = editState.value.username.value ?: "",
                        onValueChange = { username ->
                            editState.value.username.value = username
                        },
                        modifier = Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .fillMaxWidth(),
                        label = DialogContentComposables.usernameLabel,
                        supportingText = if (editState.value.usernameErrorMessage.value != null) ({
                            val msg = editState.value.usernameErrorMessage.value
                            if (msg != null) {
                                Text(text = msg)
                            }
                        }) else null,
                        isError = editState.value.usernameError.value,
                    )
                }

                if (editState.value.basicAuthenticationEnabled.value == true) {
                    // PasswordVisualTransformation masks only the displayed characters. The state
                    // and the saved Credentials hold the plain text.
                    OutlinedTextField(
                        value = editState.value.password.value ?: "",
                        onValueChange = { password ->
                            editState.value.password.value = password
                        },
                        modifier = Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .fillMaxWidth(),
                        label = DialogContentComposables.passwordLabel,
                        supportingText = if (editState.value.passwordErrorMessage.value != null) ({
                            val msg = editState.value.passwordErrorMessage.value
                            if (msg != null) {
                                Text(text = msg)
                            }
                        }) else null,
                        isError = editState.value.passwordError.value,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
            }

            // A separate PAC check hides the network bridge row as well. PAC proxies therefore
            // show only address, port, power save and auto start.
            if (proxyType != ProxyType.PAC) {
                Row(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 8.dp)
                        .height(IntrinsicSize.Min)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .weight(0.75f)
                            .wrapContentWidth(Alignment.Start),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(text = stringResource(id = R.string.proxy_dialog_network_bridge))
                        // The description text depends on networkBridgeInstalled, matching the
                        // control chosen below.
                        Text(
                            text = stringResource(
                                id = if (networkBridgeInstalled) {
                                    R.string.proxy_dialog_network_bridge_description_installed
                                } else {
                                    R.string.proxy_dialog_network_bridge_description_not_installed
                                }
                            ),
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                    // A checkbox appears only when the bridge is installed. Otherwise the same
                    // slot holds a button, so the flag can only be changed in the installed case.
                    if (networkBridgeInstalled) {
                        // The test tag is built from the enum name. For a type whose name is X the
                        // tag is "XNetworkBridgeCheckBox".
                        Checkbox(
                            checked = editState.value.networkBridgeEnabled.value ?: false,
                            onCheckedChange = { state ->
                                editState.value.networkBridgeEnabled.value = state
                            },
                            modifier = Modifier
                                .weight(0.25f)
                                .wrapContentWidth(Alignment.End)
                                .testTag(tag = "${proxyType.name}NetworkBridgeCheckBox"),
                        )
                    } else {
                        // remember keyed on context reuses one handler across recompositions and
                        // rebuilds it only if the context changes. Passing it as onClick requires
                        // it to be a () -> Unit.
                        val openNetworkSettingsHandler = remember(context) { OpenNetworkSettingsAction(context) }
                        TextButton(
                            onClick = openNetworkSettingsHandler,
                            modifier = Modifier
                                .weight(0.25f)
                                .wrapContentWidth(Alignment.End),
                            content = DialogContentComposables.networkSettingsButtonLabel,
                        )
                    }
                }
            }

            // Cancel sits at the left. The Spacer with weight 1 takes the free width, pushing Test
            // and Save to the right edge.
            Row(
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Wrapping onDismiss keeps a stable onClick for as long as the same onDismiss is
                // passed in.
                val dismissHandler = remember(onDismiss) { { onDismiss() } }
                TextButton(onClick = dismissHandler, content = DialogContentComposables.cancelButtonLabel)
                Spacer(Modifier.weight(1f))
                // The handler is rebuilt only when context, scope, snackbarHostState or
                // testSuccessMessage change. It receives the editState holder itself rather than
                // its current value, so a click sees the latest edits.
                val testHandler = remember(context, scope, snackbarHostState, testSuccessMessage) { BillingFlowAction(0, context, scope, editState, snackbarHostState, testSuccessMessage) }
                TextButton(
                    onClick = testHandler,
                    content = DialogContentComposables.testButtonLabel,
                )
                // Save only calls onSave when validate() passes. Each edited field falls back to
                // the stored value when its edit state is null. For the port, "8080" saves 8080,
                // while unparseable text such as "80a" or "" keeps proxy.port.
                val saveHandler = remember(context, onSave, proxy) {
                    {
                        // Fields are read only after validate returns true. On false, onSave is
                        // not called and nothing about the proxy changes.
                        if (editState.value.validate(context)) {
                            // copy keeps every ProxyConfig field not listed here, such as the
                            // type, from the original proxy. For example, if only the port text
                            // changed to "9090", the result differs from proxy only in port 9090
                            // and any flags the user clicked.
                            onSave(proxy.copy(
                                ipAddress = editState.value.ipAddress.value ?: proxy.ipAddress,
                                port = editState.value.portText.value.toIntOrNull() ?: proxy.port,
                                powerSaveEnabled = editState.value.powerSaveEnabled.value ?: proxy.powerSaveEnabled,
                                autoStartEnabled = editState.value.autoStartEnabled.value ?: proxy.autoStartEnabled,
                                basicAuthenticationEnabled = editState.value.basicAuthenticationEnabled.value ?: proxy.basicAuthenticationEnabled,
                                credentials = Credentials(
                                    editState.value.username.value ?: proxy.credentials?.username,
                                    editState.value.password.value ?: proxy.credentials?.password
                                ),
                                networkBridgeEnabled = editState.value.networkBridgeEnabled.value ?: proxy.networkBridgeEnabled,
                            ))
                        }
                        // The explicit Unit gives the lambda a Unit result so it fits TextButton's
                        // onClick.
                        Unit
                    }
                }
                // The tag includes the proxy type name, so each type's dialog has its own save
                // button tag.
                TextButton(
                    onClick = saveHandler,
                    modifier = Modifier.testTag(
                        tag = "${proxyType.name}ProxyEditSave"
                    ),
                    content = DialogContentComposables.saveButtonLabel,
                )
            }
        }
    }
}
