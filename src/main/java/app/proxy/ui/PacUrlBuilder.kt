package app.proxy.ui

import app.ui.shared.ProxyConfig

fun buildPacUrl(proxy: ProxyConfig): (String) -> String =
    { "http://$it:${proxy.port}/proxy.pac" }
