package app.proxy.socks5

import app.relay.RelayHandler
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.handler.codec.DecoderResult
import io.netty.handler.codec.socksx.v5.DefaultSocks5CommandRequest
import io.netty.handler.codec.socksx.v5.DefaultSocks5InitialRequest
import io.netty.handler.codec.socksx.v5.Socks5AddressType
import io.netty.handler.codec.socksx.v5.Socks5AuthMethod
import io.netty.handler.codec.socksx.v5.Socks5CommandResponse
import io.netty.handler.codec.socksx.v5.Socks5CommandStatus
import io.netty.handler.codec.socksx.v5.Socks5CommandType
import io.netty.handler.codec.socksx.v5.Socks5InitialResponse
import io.netty.util.concurrent.Promise

class Socks5Handler(
    private val host: String,
    private val port: Int,
    private val addressType: Socks5AddressType,
    private val promise: Promise<*>
) : ChannelInboundHandlerAdapter() {
    override fun channelActive(ctx: ChannelHandlerContext) {
        // Offers only NO_AUTH; a proxy that picks any other method gets the connection closed in
        // channelRead.
        ctx.writeAndFlush(DefaultSocks5InitialRequest(Socks5AuthMethod.NO_AUTH));
    }

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        if (msg is Socks5InitialResponse) {
            if (
                msg.decoderResult() == DecoderResult.SUCCESS &&
                msg.authMethod() == Socks5AuthMethod.NO_AUTH
            ) {
                // Second step, sent only after the proxy accepted NO_AUTH; addressType must
                // describe the form host is written in.
                ctx.writeAndFlush(
                    DefaultSocks5CommandRequest(
                        Socks5CommandType.CONNECT,
                        addressType,
                        host,
                        port
                    )
                );
                return;
            }
        }
        if (msg is Socks5CommandResponse) {
            if (msg.decoderResult() == DecoderResult.SUCCESS && msg.status() == Socks5CommandStatus.SUCCESS) {
                // A decoded successful CONNECT reply ends the handshake, and the relay takes over
                // all later traffic.
                ctx.pipeline().remove(this);
                ctx.pipeline().addLast(RelayHandler(promise as Promise<Channel>, 2));
                return;
            }
        }

        // A failed decode, a refused auth method, a refused CONNECT or any other message ends the
        // connection, and the waiting client side learns of it through the failed promise.
        promise.tryFailure(IllegalStateException("SOCKS5 proxy handshake failed"));
        ctx.close();
    }
}
