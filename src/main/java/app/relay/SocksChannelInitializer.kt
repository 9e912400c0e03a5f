/*
 * Sets up the pipeline of each new SOCKS connection. The one shared activityHandler instance sees
 * traffic first, then the port unification handler detects the SOCKS version and decodes the
 * handshake, and SocksServerHandler receives the decoded messages with the credentials and the
 * optional chained upstream. Any channel that is not a SocketChannel fails the cast.
 */
package app.relay

import com.daldalix.everyproxy.proxy.socks.ActivityHandler
import com.daldalix.everyproxy.proxy.socks.SocksServerHandler
import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.socksx.SocksPortUnificationServerHandler

class SocksChannelInitializer(
    private val activityHandler: ActivityHandler,
    private val username: String?,
    private val password: String?,
    private val chainedHost: String?,
    private val chainedPort: Int?
) : ChannelInitializer<Channel>() {

    override fun initChannel(ch: Channel) {
        with(ch as SocketChannel) {
            pipeline().addLast(
                activityHandler,
                SocksPortUnificationServerHandler(),
                SocksServerHandler(username, password, chainedHost, chainedPort)
            )
        }
    }
}
