/*
 * Builds and starts both kinds of proxy listener from a saved config. Each returns a handle that
 * both stops the server and carries its ProxyMetrics. Each start reads the credentials once,
 * creates fresh metrics and wires traffic counting into the server before binding, so a bind
 * failure throws out of the call. The HTTP path returns a ProxyEndpoint holding the LittleProxy
 * server. The SOCKS path returns an app.relay.ProxyConfig whose relayChannel owns the event loops
 * and the sampling timer.
 */
package com.daldalix.everyproxy.service

import app.monitor.MonitorTask
import app.monitor.ProxyEndpoint
import app.monitor.TrafficSampler
import app.relay.SocksChannelInitializer
import app.services.ServiceFactory
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.proxy.socks.ActivityHandler
import io.netty.bootstrap.ChannelFactory
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ServerChannel
import io.netty.channel.nio.NioEventLoopGroup
import org.littleshoot.proxy.ActivityTrackerAdapter
import org.littleshoot.proxy.ChainedProxyAdapter
import org.littleshoot.proxy.ChainedProxyManager
import org.littleshoot.proxy.ChainedProxyType
import org.littleshoot.proxy.FlowContext
import org.littleshoot.proxy.HttpFiltersSource
import org.littleshoot.proxy.ProxyAuthenticator
import org.littleshoot.proxy.impl.DefaultHttpProxyServer
import proxy.activity.ActivityCounters
import proxy.metrics.ProxyMetrics
import java.net.InetSocketAddress
import java.util.Timer

/**
 * Starts the HTTP (and PAC) and SOCKS servers on a config's address and port, with basic auth when
 * the config has it on and outbound connections through [upstream] when the network bridge gives
 * one; their traffic is counted into the metrics they carry. Shared by EveryProxyService and the
 * older per-proxy services.
 */
object ProxyServers {
    /** The realm of the HTTP proxy's basic authentication. */
    const val REALM = "EveryProxy"

    /**
     * Gives a (username, password) pair that is both nulls unless basic auth is switched on. A
     * config with auth on but no credentials also gives two nulls, and the HTTP server then adds
     * no authenticator.
     */
    private fun credentials(config: ProxyConfig) =
        if (config.basicAuthenticationEnabled == true) config.credentials?.username to config.credentials?.password
        else null to null

    /**
     * A new, zeroed ProxyMetrics for each start, so counts never carry over from an earlier run.
     */
    private fun metricsOf(config: ProxyConfig) =
        ProxyMetrics(config.ipAddress, config.port, config.basicAuthenticationEnabled == true)

    /** A LittleProxy server; with [filtersSource] it answers requests itself (the PAC server). */
    fun startHttp(config: ProxyConfig, upstream: InetSocketAddress?, filtersSource: HttpFiltersSource? = null): ProxyEndpoint {
        val (username, password) = credentials(config)
        val metrics = metricsOf(config)
        // The sampler wraps the same metrics and is fed the same byte counts as the totals below.
        val sampler = TrafficSampler(metrics)
        val bootstrap = DefaultHttpProxyServer.bootstrap()
            .withAddress(InetSocketAddress(config.ipAddress, config.port))
            .plusActivityTracker(object : ActivityTrackerAdapter() {
                // Bytes arriving from the client are what it sends through the proxy, so they go
                // to the sent counters. For example, a 512-byte request adds 512 to both bytesSent
                // and totalBytesSent.
                override fun bytesReceivedFromClient(flowContext: FlowContext?, numberOfBytes: Int) {
                    sampler.bytesSent.addAndGet(numberOfBytes.toLong())
                    // Locking on metrics makes the read-add-write of the Long total atomic when
                    // callbacks from several event-loop threads overlap. Any other writer has to
                    // lock the same object.
                    synchronized(metrics) { metrics.totalBytesSent += numberOfBytes }
                }

                // Bytes written back to the client count as received.
                override fun bytesSentToClient(flowContext: FlowContext?, numberOfBytes: Int) {
                    sampler.bytesReceived.addAndGet(numberOfBytes.toLong())
                    synchronized(metrics) { metrics.totalBytesReceived += numberOfBytes }
                }
            })
        if (filtersSource != null) bootstrap.withFiltersSource(filtersSource)
        // Authentication is set up only when both username and password are non-null. Any other
        // pair passed to authenticate is refused, and REALM is named in the challenge.
        if (username != null && password != null) bootstrap.withProxyAuthenticator(object : ProxyAuthenticator {
            override fun authenticate(user: String?, pass: String?) = user == username && pass == password
            override fun getRealm() = REALM
        })
        // For each request LittleProxy asks for a chain. Adding one SOCKS5 entry sends each
        // outbound connection through upstream instead of directly. A null upstream adds no
        // manager at all.
        if (upstream != null) bootstrap.withChainProxyManager(ChainedProxyManager { _, chain, _ ->
            chain.add(object : ChainedProxyAdapter() {
                override fun getChainedProxyAddress() = upstream
                override fun getChainedProxyType() = ChainedProxyType.SOCKS5
            })
        })
        val endpoint = ProxyEndpoint(config.ipAddress, config.port, username, password, REALM, null)
        endpoint.metrics = metrics
        // start() binds the port. A bind error throws from here, so the caller never receives an
        // endpoint without a server.
        endpoint.server = bootstrap.start()
        return endpoint
    }

    /** The SOCKS server; closing its relayChannel stops it and its byte sampling. */
    fun startSocks(config: ProxyConfig, upstream: InetSocketAddress?): app.relay.ProxyConfig {
        val (username, password) = credentials(config)
        // Fully qualified because this relay type shares its simple name with the UI ProxyConfig
        // parameter. It carries the upstream's host and port, or nulls when there is none.
        val relay = app.relay.ProxyConfig(
            config.ipAddress, config.port, username, password, upstream?.hostString, upstream?.port
        )
        // The same ActivityHandler goes to the channel initializer and, below, to the monitor
        // task, which links connection traffic to the metrics.
        val activityHandler = ActivityHandler()
        // A one-thread group accepts connections and a default-sized group serves them. Keeping
        // them in a list lets failure and close shut both down the same way.
        val groups = listOf(NioEventLoopGroup(1), NioEventLoopGroup())
        // The unchecked cast lets ServiceFactory act as the server channel factory.
        // awaitUninterruptibly blocks the calling thread until the bind succeeds or fails, and
        // interrupts don't cut that wait short.
        @Suppress("UNCHECKED_CAST")
        val future = ServerBootstrap()
            .group(groups[0], groups[1])
            .channelFactory(ServiceFactory(15) as ChannelFactory<ServerChannel>)
            .childHandler(SocksChannelInitializer(activityHandler, username, password, relay.chainedHost, relay.chainedPort))
            .bind(config.ipAddress, config.port)
            .awaitUninterruptibly()
        // On a failed bind, for example a port already in use, both groups are shut down so their
        // threads don't linger, and the bind's cause is thrown to the caller.
        if (!future.isSuccess) {
            groups.forEach { it.shutdownGracefully() }
            throw future.cause()
        }
        // Metrics and the timer are created only after a successful bind.
        val metrics = metricsOf(config)
        // The timer runs the monitor task at once and then every 1000 ms on its own thread until
        // it is cancelled.
        val timer = Timer().apply { schedule(MonitorTask(ActivityCounters(activityHandler, metrics), 1), 0L, 1000L) }
        // Closing the server channel, from whatever path, is the single teardown: it stops the
        // sampling timer and releases both event-loop groups.
        future.channel().closeFuture().addListener {
            timer.cancel()
            groups.forEach { it.shutdownGracefully() }
        }
        // Channel and metrics are stored only once everything is running, so a returned relay
        // always has both.
        relay.relayChannel = future.channel()
        relay.metrics = metrics
        return relay
    }
}
