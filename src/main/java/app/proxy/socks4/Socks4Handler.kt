/*
 * Drives a SOCKS4 CONNECT handshake on an outbound channel. When the channel becomes active it
 * sends one CONNECT request for the stored host and port. The first decoded reply decides the
 * outcome: the pipeline is handed to a relay sharing the same promise, or the promise fails and
 * the channel closes.
 */
package app.proxy.socks4

import app.relay.RelayHandler
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.handler.codec.socksx.v4.DefaultSocks4CommandRequest
import io.netty.handler.codec.socksx.v4.DefaultSocks4CommandResponse
import io.netty.handler.codec.socksx.v4.Socks4CommandStatus
import io.netty.handler.codec.socksx.v4.Socks4CommandType
import io.netty.util.concurrent.Promise

class Socks4Handler(
    private val host: String,
    private val port: Int,
    private val promise: Promise<*>
) : ChannelInboundHandlerAdapter() {
    override fun channelActive(ctx: ChannelHandlerContext) {
        ctx.writeAndFlush(DefaultSocks4CommandRequest(Socks4CommandType.CONNECT, host, port));
    }

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        val response = msg as DefaultSocks4CommandResponse;
        if (response.status() == Socks4CommandStatus.SUCCESS) {
            // Removed before the relay is added, so later inbound messages go to the relay and not
            // to this handler, which casts every message to a command reply.
            ctx.pipeline().remove(this);
            ctx.pipeline().addLast(RelayHandler(promise as Promise<Channel>, 1));
        } else {
            // The waiting client side learns of the rejection through the failed promise.
            promise.tryFailure(IllegalStateException("SOCKS4 proxy replied " + response.status()));
            ctx.close();
        }
    }
}
