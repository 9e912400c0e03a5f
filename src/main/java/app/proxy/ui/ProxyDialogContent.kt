/*
 * Lays out a traffic panel inside a ConstraintLayout scope: four received-traffic texts, a
 * doughnut chart and four sent-traffic texts, all filled from the TrafficStats held in the state
 * holder. The class is itself a composable lambda, so calling it places this content in the
 * layout. Each composition writes the reset signal and reads the state holder, which ties the
 * texts and rings to the latest stats.
 */
package app.proxy.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldalix.everyproxy.R

internal class ProxyDialogContent(
    private val resetSignal: androidx.compose.runtime.MutableState<Unit>,
    private val layoutScope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val stateHolder: androidx.compose.runtime.MutableState<TrafficStats>,
) : (@Composable () -> Unit) {
    @Composable
    override operator fun invoke() {
        // The value written is always Unit, so whether readers of resetSignal are notified depends
        // on the equality policy that state was created with.
        resetSignal.value = Unit
        // createRefs yields the nine references used here, and each one is passed to exactly one
        // constrainAs below, so adding a text means adding a reference to this list.
        val (startReference1a, startReference1b, startReference1c, startReference1d, doughnutRef, startReference2a, startReference2b, startReference2c, startReference2d) = layoutScope.createRefs()
        // Reading the state during composition subscribes this content, so storing a new
        // TrafficStats recomposes it with fresh texts and rings.
        val uiState = stateHolder.value
        // Each received text is constrained through a helper given the next reference, 1a to 1b to
        // 1c to 1d, while the helper for 1d takes only the scope.
        Text(
            stringResource(R.string.proxy_view_dialog_received),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference1a) { StartBelowRefLayout(startReference1b)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_max, uiState.maxReceivedText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference1b) { StartBelowRefLayoutAlt(startReference1c)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_current, uiState.currentReceivedText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference1c) { StartBelowRefLayoutSecond(startReference1d)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_total, uiState.totalReceivedText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference1d) { StartBottomToParent(this) } },
        )
        val doughnutModifier = with(layoutScope) { Modifier.constrainAs(doughnutRef) { StartEndBottomToParent(this) } }
        // The TopStart box holds a column of the doughnut followed by a spacer, so the spacer's
        // height adds room below the chart inside the constrained box.
        Box(
            modifier = doughnutModifier,
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start,
            ) {
                Doughnut(
                    Modifier
                        .width(dimensionResource(R.dimen.doughnut))
                        .height(dimensionResource(R.dimen.doughnut)),
                    uiState.rings,
                )
                Spacer(Modifier.height(dimensionResource(R.dimen.doughnut_spacer)))
            }
        }
        // The sent texts follow the same chain, 2a to 2b to 2c to 2d, and reuse the max, current
        // and total strings with the sent values.
        Text(
            stringResource(R.string.proxy_view_dialog_sent),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference2a) { EndBelowRef(startReference2b)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_max, uiState.maxSentText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference2b) { BottomToTopAnchor(startReference2c)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_current, uiState.currentSentText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference2c) { BottomToTopAnchorAlt(startReference2d)(this) } },
        )
        Text(
            stringResource(R.string.proxy_view_dialog_total, uiState.totalSentText),
            modifier = with(layoutScope) { Modifier.constrainAs(startReference2d) { EndBottomToParent(this) } },
        )
    }
}
