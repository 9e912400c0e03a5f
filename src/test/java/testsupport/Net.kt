/*
 * Supplies the loopback plumbing of the proxy tests: a free-port finder, a tiny web server that
 * answers every path, an HTTP client that can go through a proxy with Basic credentials, and raw
 * SOCKS4 and SOCKS5 handshakes. The SOCKS helpers return the socket still open together with the
 * reply code. The caller then runs getOverTunnel over that socket and must close it.
 */
package testsupport

import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.Base64

/** Loopback helpers: a free port, a small web server, and HTTP and SOCKS clients that use the proxies. */
object Net {
    const val LOOPBACK = "127.0.0.1"

    /**
     * The port was free when the probe socket closed, but nothing reserves it; tests also use it
     * as a port where nothing listens.
     */
    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Serves [body] at every path on a free loopback port. */
    fun webServer(body: String): HttpServer = HttpServer.create(InetSocketAddress(LOOPBACK, 0), 0).apply {
        // The context for / matches every path, so any URL gets 200 and the same body.
        createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** A GET of [url], through the HTTP proxy on [proxyPort] when given: the status and the body. */
    fun get(url: String, proxyPort: Int? = null, user: String? = null, password: String? = null): Pair<Int, String> {
        val proxy = proxyPort?.let { Proxy(Proxy.Type.HTTP, InetSocketAddress(LOOPBACK, it)) } ?: Proxy.NO_PROXY
        val connection = URL(url).openConnection(proxy) as HttpURLConnection
        if (user != null) {
            val token = Base64.getEncoder().encodeToString("$user:$password".toByteArray())
            connection.setRequestProperty("Proxy-Authorization", "Basic $token")
        }
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        val status = connection.responseCode
        // A status of 400 or above has its body in errorStream; a missing stream gives an empty
        // body.
        val body = (if (status < 400) connection.inputStream else connection.errorStream)?.use { String(it.readBytes()) } ?: ""
        return status to body
    }

    /** Sends an HTTP GET over an open tunnel [socket]; whether the answer carries [expected]. */
    fun getOverTunnel(socket: Socket, port: Int, expected: String): Boolean {
        // No Connection: close is sent, so the loop below stops on seeing expected instead of
        // waiting for the server to close.
        socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: $LOOPBACK:$port\r\n\r\n".toByteArray())
        val answer = StringBuilder()
        val buffer = ByteArray(4096)
        // Also stops at end of stream; with the 5-second soTimeout set by the connect helpers, a
        // silent server ends in SocketTimeoutException.
        while (expected !in answer) {
            val read = socket.getInputStream().read(buffer)
            if (read < 0) break
            answer.append(String(buffer, 0, read))
        }
        return expected in answer
    }

    /**
     * Opens a SOCKS5 CONNECT to [LOOPBACK]:[targetPort] through [proxyPort], with username and
     * password when given; the reply code (0 is success), or -1 when the proxy refused the
     * authentication.
     */
    fun socks5Connect(proxyPort: Int, targetPort: Int, user: String? = null, password: String? = null): Pair<Socket, Int> {
        val socket = Socket(LOOPBACK, proxyPort).apply { soTimeout = 5000 }
        val out = socket.getOutputStream()
        val input = DataInputStream(socket.getInputStream())
        // Greeting: version 5, one method, which is 0 for none or 2 for username and password.
        out.write(if (user == null) byteArrayOf(5, 1, 0) else byteArrayOf(5, 1, 2))
        input.readByte()
        val method = input.readByte().toInt()
        if (method == 2) {
            // Username/password sub-negotiation version 1, with one-byte lengths; a status byte
            // other than 0 means the proxy refused.
            out.write(byteArrayOf(1, user!!.length.toByte()) + user.toByteArray() + byteArrayOf(password!!.length.toByte()) + password.toByteArray())
            input.readByte()
            if (input.readByte().toInt() != 0) return socket to -1
        } else if (method != 0) {
            return socket to -1
        }
        out.write(byteArrayOf(5, 1, 0, 1, 127, 0, 0, 1, (targetPort shr 8).toByte(), targetPort.toByte()))
        val reply = ByteArray(10)
        // Ten bytes fit a reply that carries an IPv4 bound address; reply[1] is the reply code.
        input.readFully(reply)
        return socket to reply[1].toInt()
    }

    /** Opens a SOCKS4 CONNECT to [LOOPBACK]:[targetPort] through [proxyPort]; the reply code (90 granted). */
    fun socks4Connect(proxyPort: Int, targetPort: Int): Pair<Socket, Int> {
        val socket = Socket(LOOPBACK, proxyPort).apply { soTimeout = 5000 }
        // SOCKS4 request: version 4, command 1, the port big-endian, the IPv4 address, then an
        // empty user id ended by 0.
        socket.getOutputStream().write(byteArrayOf(4, 1, (targetPort shr 8).toByte(), targetPort.toByte(), 127, 0, 0, 1, 0))
        val reply = ByteArray(8)
        DataInputStream(socket.getInputStream()).readFully(reply)
        // The 8-byte reply has its code second; masking reads that byte as unsigned.
        return socket to (reply[1].toInt() and 0xff)
    }
}
