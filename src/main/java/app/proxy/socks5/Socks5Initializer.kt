/*
 * Prepares each new channel for a SOCKS5 client handshake. It adds an encoder for outgoing
 * requests and two decoders: one for the method-selection reply and one for the CONNECT reply. The
 * handshake handler is added last and receives both replies as decoded messages.
 */
package app.proxy.socks5

import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.handler.codec.socksx.v5.Socks5AddressType
import io.netty.handler.codec.socksx.v5.Socks5ClientEncoder
import io.netty.handler.codec.socksx.v5.Socks5CommandResponseDecoder
import io.netty.handler.codec.socksx.v5.Socks5InitialResponseDecoder
import io.netty.util.concurrent.Promise

class Socks5Initializer(
    private val host: String,
    private val port: Int,
    private val addressType: Socks5AddressType,
    private val promise: Promise<*>
) : ChannelInitializer<Channel>() {
    override fun initChannel(channel: Channel) {
        val pipeline = channel.pipeline();
        // Order matters: the initial-response decoder reads the first reply, and any later bytes
        // pass on to the command-response decoder.
        pipeline.addLast(
            Socks5ClientEncoder.DEFAULT,
            Socks5InitialResponseDecoder(),
            Socks5CommandResponseDecoder(),
            Socks5Handler(host, port, addressType, promise)
        );
    }
}
