package app.proxy.ui

import androidx.compose.runtime.MutableState
import app.billing.subscription.ProxyStateHolder

// Forwards emissions of one of the holder's flows into the given state; caseIndex picks the flow and collector mode.
suspend fun collectProxyState(viewModel: ProxyStateHolder, proxyState: MutableState<*>, caseIndex: Int): Nothing =
    when (caseIndex) {
        0 -> viewModel.events.collect(StateCollector(proxyState, 0))
        // Any index other than 0 or 1 also collects updates, but with mode 3 instead of 1.
        1 -> viewModel.updates.collect(StateCollector(proxyState, 1))
        else -> viewModel.updates.collect(StateCollector(proxyState, 3))
    }
