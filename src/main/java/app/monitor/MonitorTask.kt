/*
 * Runs as a timer task and, depending on mode, either turns byte counters into per-interval rates
 * and peaks, or stops proxies whose bind host is no longer a local address. The counters are read
 * and reset in one atomic getAndSet, so bytes added by other threads during a tick fall into the
 * next interval rather than being lost. TrafficSampler schedules mode 0 every 1000 ms, which makes
 * each sample a bytes-per-second figure.
 */
package app.monitor

import android.util.Log
import app.services.NetworkUtils
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.EveryProxyService
import proxy.activity.ActivityCounters
import java.util.TimerTask

/**
 * Periodic task; [mode] 0 samples a [TrafficSampler], 1 samples [ActivityCounters],
 * any other value checks the bind addresses of a running [EveryProxyService].
 */
class MonitorTask(
    private val target: Any,
    private val mode: Int
) : TimerTask() {

    /**
     * Called once per timer period; the mode fixed at construction picks the branch and the cast
     * of target, so a target of the wrong type throws ClassCastException here.
     */
    override fun run() {
        when (mode) {
            0 -> {
                (target as TrafficSampler).let { s ->
                    val bytesSentPerSecond = s.bytesSent.getAndSet(0L)
                    // The value taken from the counter becomes the current rate; for example, 4096
                    // bytes added since the last tick reads as 4096 bytes per second with a 1000
                    // ms period.
                    s.metrics.currentBytesSentPerSecond = bytesSentPerSecond
                    // The peak only grows: a later tick of 0 leaves an earlier maximum of 4096 in
                    // place.
                    if (bytesSentPerSecond > s.metrics.maxBytesSentPerSecond) {
                        s.metrics.maxBytesSentPerSecond = bytesSentPerSecond
                    }

                    // The received side repeats the same reset-then-record steps, independent of
                    // the sent side.
                    val bytesReceivedPerSecond = s.bytesReceived.getAndSet(0L)
                    s.metrics.currentBytesReceivedPerSecond = bytesReceivedPerSecond
                    if (bytesReceivedPerSecond > s.metrics.maxBytesReceivedPerSecond) {
                        s.metrics.maxBytesReceivedPerSecond = bytesReceivedPerSecond
                    }
                }
            }
            1 -> {
                (target as ActivityCounters).let { c ->
                    c.handler.bytesSentCounter.getAndSet(0).also {
                        with(c.metrics) {
                            // Unlike mode 0, this branch also adds each interval to a running
                            // total, so the total equals the sum of all intervals taken since the
                            // counters started.
                            totalBytesSent += it
                            currentBytesSentPerSecond = it
                            if (it > maxBytesSentPerSecond) {
                                maxBytesSentPerSecond = it
                            }
                        }
                    }
                    c.handler.bytesReceivedCounter.getAndSet(0).also {
                        with(c.metrics) {
                            totalBytesReceived += it
                            currentBytesReceivedPerSecond = it
                            if (it > maxBytesReceivedPerSecond) {
                                maxBytesReceivedPerSecond = it
                            }
                        }
                    }
                }
            }

            else -> {
                (target as EveryProxyService).let { s ->
                    // Stops every proxy whose bind address is no longer available locally
                    if (s.countRunningProxies() > 0) {
                        // The local addresses are fetched once per tick and shared by the three
                        // checks below.
                        val localAddresses = NetworkUtils.getLocalHostAddresses()
                        s.httpProxy?.let { proxy ->
                            if (proxy.server != null && proxy.host != "0.0.0.0" && proxy.host != "::" && !localAddresses.contains(proxy.host)) {
                                Log.w("EveryProxyService", "Stopping HTTP Proxy due to Power Save")
                                // stopProxy receives the saved settings for the HTTP type and an
                                // empty callback, so nothing runs after the stop.
                                s.stopProxy(
                                    s.proxySharedPreferencesRepository.getProxySettings(ProxyType.HTTP),
                                    {}
                                )
                            }
                        }

                        // The SOCKS proxy counts as running when relayChannel is set, whereas the
                        // HTTP and PAC checks test server.
                        s.socksProxy?.let { proxy ->
                            if (proxy.relayChannel != null && proxy.host != "0.0.0.0" && proxy.host != "::" && !localAddresses.contains(proxy.host)) {
                                Log.w("EveryProxyService", "Stopping SOCKS Proxy due to Power Save")
                                s.stopProxy(
                                    s.proxySharedPreferencesRepository.getProxySettings(ProxyType.SOCKS),
                                    {}
                                )
                            }
                        }

                        s.pacProxy?.let { proxy ->
                            if (proxy.server != null && proxy.host != "0.0.0.0" && proxy.host != "::" && !localAddresses.contains(proxy.host)) {
                                Log.w("EveryProxyService", "Stopping PAC Server due to Power Save")
                                s.stopProxy(
                                    s.proxySharedPreferencesRepository.getProxySettings(ProxyType.PAC),
                                    {}
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
