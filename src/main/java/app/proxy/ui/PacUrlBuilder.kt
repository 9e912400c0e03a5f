package app.proxy.ui

import model.ProxyConfig

fun buildPacUrl(proxy: ProxyConfig): (String) -> String =
    { "http://$it${':'}${proxy.port}/proxy.pac" }
