package app.ui.shared

enum class ProxyType {
    HTTP,
    SOCKS,
    PAC
}
