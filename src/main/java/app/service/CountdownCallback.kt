/*
 * Counts down a shared latch once a single awaited result arrives, so a waiting thread can
 * continue. The index sets whether the value is read as a Throwable or a SocketAddress.
 */
package app.service

import java.net.SocketAddress
import java.util.concurrent.CountDownLatch

// Every kind of result releases the latch once.
class CountdownCallback(private val latch: CountDownLatch, private val index: Int) :
    Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Indexes 1, 2 and 7 expect a SocketAddress and every other index expects a Throwable. A
        // null or mismatched value makes the cast throw, and the countdown below is then skipped.
        when (index) {
            0 -> {
                val e = value as Throwable;
            }
            1 -> {
                val address = value as SocketAddress;
            }
            2 -> {
                val address = value as SocketAddress;
            }
            3 -> {
                val e = value as Throwable;
            }
            4 -> {
                val e = value as Throwable;
            }
            5 -> {
                val e = value as Throwable;
            }
            6 -> {
                val e = value as Throwable;
            }
            7 -> {
                val address = value as SocketAddress;
            }
            else -> {
                val e = value as Throwable;
            }
        }
        latch.countDown();
    }
}
