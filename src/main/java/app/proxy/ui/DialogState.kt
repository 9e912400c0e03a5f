package app.proxy.ui

/** What the subscribe dialog shows. */
enum class DialogState {
    /** The billing client is not connected or offers no product. */
    DISCONNECTED,
    /** The offer can be bought. */
    READY,
    /** A subscription is active. */
    SUBSCRIBED
}
