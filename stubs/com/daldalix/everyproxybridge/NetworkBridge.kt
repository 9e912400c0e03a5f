/*
 * Stand-in for the network bridge companion app, a separate app this project does not have. Started
 * by EveryProxyService when a proxy's network bridge is on, it runs the bridge's upstream SOCKS proxy
 * on this machine (with the app's own SOCKS server code) and answers where it listens.
 */
package com.daldalix.everyproxybridge

import android.content.Context
import app.relay.SocksChannelInitializer
import com.daldalix.everyproxy.proxy.socks.ActivityHandler
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import java.io.IOException
import java.net.InetSocketAddress

object NetworkBridge {
    /** Where the upstream proxy listens: a setting, this machine's loopback unless a run says otherwise. */
    @Volatile var host = "127.0.0.1"
    @Volatile var port = 0

    /** Counts the bytes that pass through the upstream proxy. */
    val activity = ActivityHandler()
    private var channel: Channel? = null
    private val group by lazy { NioEventLoopGroup() }

    @Synchronized
    fun start(context: Context): InetSocketAddress {
        channel?.takeIf { it.isActive }?.let { return it.localAddress() as InetSocketAddress }
        val future = ServerBootstrap()
            .group(group)
            .channel(NioServerSocketChannel::class.java)
            .childHandler(SocksChannelInitializer(activity, null, null, null, null))
            .bind(host, port)
            .awaitUninterruptibly()
        if (!future.isSuccess) throw IOException("Network bridge could not start on $host:$port", future.cause())
        channel = future.channel()
        return future.channel().localAddress() as InetSocketAddress
    }

    @Synchronized
    fun stop() {
        channel?.close()?.awaitUninterruptibly()
        channel = null
    }
}
