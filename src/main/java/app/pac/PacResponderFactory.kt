package app.pac

import app.http.HttpRequestHandlerFactory
import app.http.RequestHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.HttpRequest

class PacResponderFactory(
    private val httpPort: Int,
    private val socksPort: Int
) : HttpRequestHandlerFactory() {

    /**
     * Builds a new responder for each request; every one gets the same HTTP and SOCKS ports for
     * the PAC script.
     */
    override fun createHandler(ctx: ChannelHandlerContext, req: HttpRequest): RequestHandler {
        return PacResponder(req, ctx, httpPort, socksPort)
    }
}
