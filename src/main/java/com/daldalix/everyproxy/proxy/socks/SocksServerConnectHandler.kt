/*
 * For each SOCKS4 or SOCKS5 command request, it makes a promise on the client channel's executor
 * and opens an outbound NIO connection on the same event loop. The outbound handler gets that
 * promise: a RelayHandler for a direct connection, or a version-specific initializer given the
 * real destination when chaining. When the promise succeeds, the client gets a success reply, this
 * handler leaves the client pipeline, and each channel gets a RelayHandler pointing at the other.
 * When it fails, or the TCP connect fails, a failure reply is sent and the client channel is
 * flushed and closed.
 */
package com.daldalix.everyproxy.proxy.socks

import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelOption
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.socksx.SocksMessage
import io.netty.handler.codec.socksx.v4.DefaultSocks4CommandResponse
import io.netty.handler.codec.socksx.v4.Socks4CommandRequest
import io.netty.handler.codec.socksx.v4.Socks4CommandStatus
import io.netty.handler.codec.socksx.v5.DefaultSocks5CommandResponse
import io.netty.handler.codec.socksx.v5.Socks5CommandRequest
import io.netty.handler.codec.socksx.v5.Socks5CommandStatus
import io.netty.util.concurrent.FutureListener
import app.relay.RelayHandler
import app.proxy.socks4.Socks4Initializer
import app.proxy.socks5.Socks5Initializer

/**
 * Answers SOCKS4 and SOCKS5 CONNECT requests and then relays data both ways between the
 * client side and the target side.
 *
 * **Chaining**: When a chained upstream is configured (non-blank host and a port), outbound
 * connections go to that upstream instead of the requested destination, and the client
 * receives a success response once the outbound handler reports the channel as ready.
 */
@ChannelHandler.Sharable
class SocksServerConnectHandler(
    /** Non-null, together with [chainedPort], to chain outbound connections through an upstream proxy. */
    private val chainedHost: String?,
    private val chainedPort: Int?
) : SimpleChannelInboundHandler<SocksMessage>() {
    /**
     * Reused for every request; group, channel type, options and handler are set again just before
     * each connect, so the handler matches the current request.
     */
    private val bootstrap = Bootstrap()

    @Throws(Exception::class)
    override fun channelRead0(ctx: ChannelHandlerContext, message: SocksMessage) {
        if (message is Socks4CommandRequest) {
            // Promise tied to the client channel's executor, so its listeners run on the client's
            // event loop.
            val promise = ctx.executor().newPromise<Channel>()
            promise.addListener(FutureListener<Channel> { future ->
                val outChannel = future.now
                if (future.isSuccess) {
                    // Connection established: answer the client, then relay data both ways.
                    ctx.channel()
                        .writeAndFlush(DefaultSocks4CommandResponse(Socks4CommandStatus.SUCCESS))
                        .addListener(ChannelFutureListener {
                            // Done in the reply's write listener so the success response is sent
                            // before relaying starts; removing this handler stops later client
                            // data from reaching channelRead0.
                            ctx.pipeline().remove(this@SocksServerConnectHandler)
                            outChannel!!.pipeline().addLast(RelayHandler(ctx.channel()))
                            ctx.pipeline().addLast(RelayHandler(outChannel))
                        })
                } else {
                    // The failure reply is followed by an empty-buffer flush whose completion
                    // closes the channel, so pending writes go out before the close.
                    ctx.channel().writeAndFlush(DefaultSocks4CommandResponse(Socks4CommandStatus.REJECTED_OR_FAILED))
                    val channel = ctx.channel()
                    if (channel.isActive) {
                        channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
                    }
                }
            })
            // Chaining needs both a non-blank host and a port; for example host "" with port 1080
            // falls back to connecting straight to dstAddr:dstPort.
            val effectiveHost = if (!chainedHost.isNullOrBlank() && chainedPort != null) chainedHost else message.dstAddr()
            val effectivePort = if (!chainedHost.isNullOrBlank() && chainedPort != null) chainedPort else message.dstPort()
            val handler: ChannelInboundHandlerAdapter = if (!chainedHost.isNullOrBlank() && chainedPort != null)
                // The initializer receives the client's requested destination, because the socket
                // itself connects to the upstream.
                Socks4Initializer(message.dstAddr(), message.dstPort(), promise)
            else
                RelayHandler(promise, 0)
            // Using the client channel's event loop keeps both channels of a connection on one
            // thread.
            bootstrap.group(ctx.channel().eventLoop())
                .channel(NioSocketChannel::class.java)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(handler)
            // This listener covers only a failed TCP connect; after a successful connect, the
            // promise decides which reply the client gets.
            bootstrap
                .connect(effectiveHost, effectivePort)
                .addListener(ChannelFutureListener { future ->
                    if (!future.isSuccess) {
                        ctx.channel().writeAndFlush(DefaultSocks4CommandResponse(Socks4CommandStatus.REJECTED_OR_FAILED))
                        val channel = ctx.channel()
                        if (channel.isActive) {
                            channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
                        }
                    }
                })
        } else if (message is Socks5CommandRequest) {
            val promise = ctx.executor().newPromise<Channel>()
            promise.addListener(FutureListener<Channel> { future ->
                val outChannel = future.now
                // The SOCKS5 success reply echoes the requested address type, address and port.
                if (future.isSuccess) {
                    // Connection established: answer the client, then relay data both ways.
                    ctx.channel().writeAndFlush(
                        DefaultSocks5CommandResponse(
                            Socks5CommandStatus.SUCCESS,
                            message.dstAddrType(),
                            message.dstAddr(),
                            message.dstPort()
                        ))
                        .addListener(ChannelFutureListener {
                            ctx.pipeline().remove(this@SocksServerConnectHandler)
                            outChannel!!.pipeline().addLast(RelayHandler(ctx.channel()))
                            ctx.pipeline().addLast(RelayHandler(outChannel))
                        })
                } else {
                    // The SOCKS5 failure reply carries only the address type, with no address or
                    // port.
                    ctx.channel().writeAndFlush(
                        DefaultSocks5CommandResponse(
                            Socks5CommandStatus.FAILURE, message.dstAddrType()
                        ))
                    val channel = ctx.channel()
                    if (channel.isActive) {
                        channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
                    }
                }
            })
            // When a chained upstream is configured, connect to it instead of the
            // requested destination.
            val effectiveHost = if (!chainedHost.isNullOrBlank() && chainedPort != null) chainedHost else message.dstAddr()
            val effectivePort = if (!chainedHost.isNullOrBlank() && chainedPort != null) chainedPort else message.dstPort()
            val handler: ChannelInboundHandlerAdapter = if (!chainedHost.isNullOrBlank() && chainedPort != null)
                // Unlike the SOCKS4 initializer, this one also gets the address type, so the
                // upstream request can use the same address form.
                Socks5Initializer(message.dstAddr(), message.dstPort(), message.dstAddrType(), promise)
            else
                RelayHandler(promise, 0)
            bootstrap.group(ctx.channel().eventLoop())
                .channel(NioSocketChannel::class.java)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(handler)
            bootstrap
                .connect(effectiveHost, effectivePort)
                .addListener(ChannelFutureListener { future ->
                    if (!future.isSuccess) {
                        ctx.channel().writeAndFlush(
                            DefaultSocks5CommandResponse(
                                Socks5CommandStatus.FAILURE, message.dstAddrType()
                            ))
                        val channel = ctx.channel()
                        if (channel.isActive) {
                            channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
                        }
                    }
                })
        } else {
            // Any SocksMessage that is not a command request closes the client connection without
            // a reply.
            ctx.close()
        }
    }

    @Throws(Exception::class)
    override fun exceptionCaught(
        ctx: ChannelHandlerContext, cause: Throwable
    ) {
        // The exception is not passed further along the pipeline; an active channel is flushed and
        // then closed.
        val channel = ctx.channel()
        if (channel.isActive) {
            channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
        }
    }

    companion object {
        /**
         * Ten seconds, applied to every outbound connect, whether to the destination or to the
         * chained upstream.
         */
        private const val CONNECT_TIMEOUT_MILLIS = 10000
    }
}
