/*
 * Renders one of two composable layouts from a single object whose mode, fixed by the constructor
 * used, picks the branch taken in invoke. Mode 0 takes PaddingValues and stacks three ProxyCard
 * entries. Their edit and view clicks set flag states, and their error callbacks are
 * ErrorMessageHandler instances that all receive the same title, message and visibility states.
 * Mode 1 draws a card header row: its buttons call the stored edit and view callbacks, and its
 * Switch hands the stored inputs to ProxyToggleAction. Many untyped fields hold different kinds of
 * value in each mode and are cast back inside invoke, so a field's meaning depends on which
 * constructor filled it.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the captured inputs for either layout; callers build it once and then call it like a
 * composable function through invoke.
 */
class ProxyContentLambda {
    /**
     * Mode 0 constructor: the three ProxyConfig arguments (proxy, onEdit, onDelete) become the
     * three cards. The MutableState arguments from proxyState onward are flags and error-dialog
     * states, stored in fields whose names fit their mode 1 use.
     */
    constructor(proxy: ProxyConfig, hostText: String, portText: String, snackbarState: SnackbarHostState, onEdit: ProxyConfig, userText: String, passText: String, onDelete: ProxyConfig, bypassText: String, proxyState: MutableState<*>, scope: MutableState<*>, context: MutableState<*>, service: MutableState<*>, stateO: MutableState<*>, stateP: MutableState<*>, onAuthChange: MutableState<*>, onBypassChange: MutableState<*>, extraText: MutableState<*>) {
        mode = 0
        this.proxy = proxy
        this.hostText = hostText
        this.portText = portText
        this.snackbarState = snackbarState
        this.onEdit = onEdit
        this.userText = userText
        this.passText = passText
        this.onDelete = onDelete
        this.bypassText = bypassText
        this.proxyState = proxyState
        this.scope = scope
        this.context = context
        this.service = service
        this.stateO = stateO
        this.stateP = stateP
        this.onAuthChange = onAuthChange
        this.onBypassChange = onBypassChange
        this.extraText = extraText
    }

    /**
     * Mode 1 constructor: stores one card's proxy, its edit and view callbacks, and everything
     * ProxyToggleAction needs. proxyState must hold a ProxyViewFlags, because invoke casts its
     * value to read the enabled and checked flags.
     */
    constructor(proxy: ProxyConfig, onEdit: Function1<*, *>, onDelete: Function1<*, *>, scope: CoroutineScope, snackbarState: SnackbarHostState, hostText: String, portText: String, userText: String, context: Context, passText: String, bypassText: String, service: EveryProxyService?, stateO: String, stateP: String, onAuthChange: Function1<*, *>, onBypassChange: Function1<*, *>, extraText: String, proxyState: MutableState<*>) {
        mode = 1
        this.proxy = proxy
        this.onEdit = onEdit
        this.onDelete = onDelete
        this.scope = scope
        this.snackbarState = snackbarState
        this.hostText = hostText
        this.portText = portText
        this.userText = userText
        this.context = context
        this.passText = passText
        this.bypassText = bypassText
        this.service = service
        this.stateO = stateO
        this.stateP = stateP
        this.onAuthChange = onAuthChange
        this.onBypassChange = onBypassChange
        this.extraText = extraText
        this.proxyState = proxyState
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(arg: Any?, composer: Any?, changed: Any?): Any {
        // The branch depends only on mode; arg is read only in mode 0, and composer and changed
        // are not read here at all.
        when (mode) {
            0 -> {
                val values = arg as PaddingValues
                val secondProxy = onEdit as ProxyConfig
                val thirdProxy = onDelete as ProxyConfig
                // In mode 0 these fields were filled from MutableState constructor arguments, so
                // the casts recover them. scope is the HTTP view flag, context and service are the
                // error title and message, stateO is the dialog visibility, and the rest are the
                // SOCKS and PAC edit and view flags.
                val showHttpViewState = scope as MutableState<*>
                val errorTitleState = context as MutableState<String?>
                val errorMessageState = service as MutableState<String?>
                val showErrorDialogState = stateO as MutableState<Boolean>
                val showSocksEditState = stateP as MutableState<*>
                val showSocksViewState = onAuthChange as MutableState<*>
                val showPacEditState = onBypassChange as MutableState<*>
                val showPacViewState = extraText as MutableState<*>
                Box(
                    modifier = Modifier
                        .padding(values)
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each card's edit and view lambdas are remembered without keys, so one
                        // instance lasts for the composition; each only sets its flag to true, and
                        // this code never sets a flag back to false.
                        ProxyCard(
                            proxy,
                            remember { { _: ProxyConfig -> (proxyState as MutableState<Any?>).value = true } },
                            remember { { _: ProxyConfig -> (showHttpViewState as MutableState<Any?>).value = true } },
                            remember(hostText) {
                                // Keyed on the text so a changed message yields a new handler.
                                // Every handler here gets the same three error states, differing
                                // only in its text and its integer argument.
                                ErrorMessageHandler(hostText, errorTitleState, errorMessageState, showErrorDialogState, 1)
                            },
                            remember(portText) {
                                ErrorMessageHandler(portText, errorTitleState, errorMessageState, showErrorDialogState, 2)
                            },
                            snackbarState
                        )
                        ProxyCard(
                            secondProxy,
                            remember { { _: ProxyConfig -> (showSocksEditState as MutableState<Any?>).value = true } },
                            remember { { _: ProxyConfig -> (showSocksViewState as MutableState<Any?>).value = true } },
                            remember(userText) {
                                ErrorMessageHandler(userText, errorTitleState, errorMessageState, showErrorDialogState, 3)
                            },
                            remember(passText) {
                                ErrorMessageHandler(passText, errorTitleState, errorMessageState, showErrorDialogState, 4)
                            },
                            snackbarState
                        )
                        // The PAC card's first error slot gets a lambda that does nothing with the
                        // Throwable. Only its second slot, built from bypassText, is an
                        // ErrorMessageHandler tied to the shared error states.
                        ProxyCard(
                            thirdProxy,
                            remember { { _: ProxyConfig -> (showPacEditState as MutableState<Any?>).value = true } },
                            remember { { _: ProxyConfig -> (showPacViewState as MutableState<Any?>).value = true } },
                            remember { { _: Throwable -> } },
                            remember(bypassText) {
                                ErrorMessageHandler(bypassText, errorTitleState, errorMessageState, showErrorDialogState, 0)
                            },
                            snackbarState
                        )
                    }
                }
                return Unit
            }
            else -> {
                // IntrinsicSize.Min sizes the row to its tallest child, which lets the name Text's
                // fillMaxHeight plus wrapContentSize centre it vertically beside the buttons and
                // switch.
                Row(
                    modifier = Modifier
                        .height(IntrinsicSize.Min)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The test tag is the proxy type name plus a suffix; a type named HTTP gives
                    // HTTPEditButton. Edit and view enablement come from separate ProxyViewFlags
                    // entries, so each button can be disabled on its own.
                    IconButton(
                        onClick = remember(onEdit, proxy) {
                            // Both buttons get an EditClickHandler for the same proxy, index 0 for
                            // edit and 1 for view; remembering on the callback and proxy rebuilds
                            // a handler only when either of them changes.
                            EditClickHandler(onEdit as Function1<*, *>, proxy, 0)
                        },
                        modifier = Modifier.testTag(proxy.type.name + "EditButton"),
                        enabled = (proxyState.value as ProxyViewFlags).editEnabled.value,
                        content = ProxyCardIcons.editIcon
                    )
                    IconButton(
                        onClick = remember(onDelete, proxy) {
                            EditClickHandler(onDelete as Function1<*, *>, proxy, 1)
                        },
                        enabled = (proxyState.value as ProxyViewFlags).viewEnabled.value,
                        content = ProxyCardIcons.viewIcon
                    )
                    Text(
                        text = proxy.details.name,
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .fillMaxHeight()
                            .wrapContentSize(Alignment.Center),
                        maxLines = 1
                    )
                    // The weighted Spacer takes all leftover width, pushing the Switch to the end
                    // of the row.
                    Spacer(Modifier.weight(1f))
                    // Reading proxyState.value during composition ties this switch to later
                    // replacements of the flags object, as well as to its checked and enabled
                    // entries.
                    Switch(
                        checked = (proxyState.value as ProxyViewFlags).switchChecked.value,
                        onCheckedChange = remember(
                            scope, proxy, snackbarState, hostText, portText, userText, context, passText,
                            bypassText, service, stateO, stateP, onAuthChange, onBypassChange, extraText
                        ) {
                            // The action is rebuilt when any listed input changes. It also
                            // receives proxyState itself, cast to MutableState<ProxyViewFlags>,
                            // and the two Throwable callbacks taken from onAuthChange and
                            // onBypassChange.
                            ProxyToggleAction(
                                scope as CoroutineScope,
                                proxyState as MutableState<ProxyViewFlags>,
                                proxy,
                                snackbarState,
                                hostText,
                                portText,
                                userText,
                                context as Context,
                                passText,
                                bypassText,
                                service as EveryProxyService?,
                                stateO as String,
                                stateP as String,
                                onAuthChange as (Throwable) -> Unit,
                                onBypassChange as (Throwable) -> Unit,
                                extraText as String
                            )
                        },
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .testTag(proxy.type.name + "Switch"),
                        enabled = (proxyState.value as ProxyViewFlags).switchEnabled.value
                    )
                }
                return Unit
            }
        }
    }

    // 0: home screen list of proxy cards, 1: header row of a single proxy card
    val mode: Int
    val proxy: ProxyConfig
    /**
     * hostText, portText, userText, passText and bypassText feed ErrorMessageHandler in mode 0 and
     * ProxyToggleAction in mode 1.
     */
    val hostText: String
    val portText: String
    val snackbarState: SnackbarHostState
    /**
     * Mode 0: the second card's ProxyConfig. Mode 1: the callback wrapped by the edit button's
     * handler.
     */
    val onEdit: Any?
    val userText: String
    val passText: String
    /**
     * Mode 0: the third card's ProxyConfig. Mode 1: the callback wrapped by the view button's
     * handler.
     */
    val onDelete: Any?
    val bypassText: String
    /**
     * Mode 0: the first card's edit flag. Mode 1: the holder of the ProxyViewFlags read for the
     * buttons and switch.
     */
    val proxyState: MutableState<*>
    /**
     * From here down, mode 0 stores MutableState flags and error states. Mode 1 stores the
     * CoroutineScope, Context, nullable service, strings and Throwable callbacks passed to
     * ProxyToggleAction.
     */
    val scope: Any?
    val context: Any?
    val service: Any?
    val stateO: Any?
    val stateP: Any?
    val onAuthChange: Any?
    val onBypassChange: Any?
    val extraText: Any?
}
