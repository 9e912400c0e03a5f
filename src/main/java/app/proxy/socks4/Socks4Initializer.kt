/*
 * Prepares each new channel for a SOCKS4 client handshake. The encoder turns outgoing requests
 * into bytes, and the decoder turns inbound bytes into replies before they reach the handshake
 * handler, which is added last.
 */
package app.proxy.socks4

import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelPipeline
import io.netty.handler.codec.socksx.v4.Socks4ClientDecoder
import io.netty.handler.codec.socksx.v4.Socks4ClientEncoder
import io.netty.util.concurrent.Promise

class Socks4Initializer(
    private val host: String,
    private val port: Int,
    private val promise: Promise<*>
) : ChannelInitializer<Channel>() {
    override fun initChannel(channel: Channel) {
        val pipeline: ChannelPipeline = channel.pipeline();

        pipeline.addLast(
            Socks4ClientEncoder.INSTANCE,
            Socks4ClientDecoder(),
            Socks4Handler(host, port, promise)
        );
    }
}
