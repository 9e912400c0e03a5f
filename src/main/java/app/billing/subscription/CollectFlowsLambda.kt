package app.billing.subscription

class CollectFlowsLambda(
    private val repository: ProxyStateHolder,
    private val mode: Int,
) {
    // Mode 0 collects the reachability flow, any other mode the purchase events; collecting never completes.
    suspend operator fun invoke(): Nothing =
        when (mode) {
            // Only mode 0 reads reachability; every other mode is passed on as 1, the purchase
            // branch.
            0 -> repository.verifier.reachableFlow
                .collect(SubscriptionCollector(repository, 0))

            else -> repository.purchaseEvents
                .flow
                .collect(SubscriptionCollector(repository, 1))
        }
}
