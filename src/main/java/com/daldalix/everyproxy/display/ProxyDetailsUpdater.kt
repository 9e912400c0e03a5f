/*
 * Copies one snapshot of a proxy service's metrics into a details panel: host, port,
 * authentication mode, sent and received rates and totals, and the three rings of a DoughnutView.
 * It keeps no state and is called each second on the main thread by the HTTP and SOCKS display
 * updaters. A null service or null metrics leaves the panel unchanged. Rates are formatted by
 * bytesToRate, and the chart shares come from percentage and percentageOfTotal.
 */
package com.daldalix.everyproxy.display

import android.content.Context
import android.text.format.Formatter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.daldalix.everyproxy.R
import com.daldalix.everyproxy.network.CachedNetworkInterfaces
import com.daldalix.everyproxy.service.ProxyService
import com.daldalix.everyproxy.view.DoughnutView

object ProxyDetailsUpdater {

    fun updateProxyDetails(context: Context, proxyDetails: ConstraintLayout, proxyService: ProxyService?) {
        val metrics = proxyService?.metrics
        if (metrics != null) {
            if (metrics.host == "0.0.0.0") {
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_label)
                    .text = context.getString(R.string.fragment_home_screen_proxy_details_hosts)

                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_text)
                    .text = context.getString(
                    R.string.fragment_home_screen_proxy_details_hosts_text,
                    metrics.host,
                    CachedNetworkInterfaces.INSTANCE.getAllNonLoopbackIpv4Addresses().joinToString(", ")
                )
            } else {
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_label)
                    .text = context.getString(R.string.fragment_home_screen_proxy_details_host)

                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_text).text =
                    metrics.host
            }

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_port_text).text =
                metrics.port.toString()

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_authentication_text).text =
                context.getString(
                    when {
                        metrics.authenticated -> {
                            R.string.fragment_home_screen_proxy_details_authentication_basic
                        }
                        else -> {
                            R.string.fragment_home_screen_proxy_details_authentication_none
                        }
                    }
                )

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_max_text).text =
                bytesToRate(context, metrics.maxBytesSentPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_current_text).text =
                bytesToRate(context, metrics.currentBytesSentPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_total_text).text =
                Formatter.formatShortFileSize(context, metrics.totalBytesSent)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_max_text).text =
                bytesToRate(context, metrics.maxBytesReceivedPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_current_text).text =
                bytesToRate(context, metrics.currentBytesReceivedPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_total_text).text =
                Formatter.formatShortFileSize(context, metrics.totalBytesReceived)

            val doughnutView =
                proxyDetails.findViewById<DoughnutView>(R.id.fragment_home_screen_proxy_details_chart)

            // The max ring is the received peak as a share of both peaks; for example, 300
            // received and 100 sent bytes per second give 75.0.
            doughnutView.updateMax(percentage(metrics.maxBytesReceivedPerSecond, metrics.maxBytesSentPerSecond))

            // When both rates are zero the current ring is empty rather than split 50/50, and
            // receiving with nothing sent gives 100 and 0. Otherwise the first value is the
            // received share and the second is the rest; for example, received 0 and sent 500 give
            // 0.0 and 100.0.
            when {
                metrics.currentBytesReceivedPerSecond == 0L && metrics.currentBytesSentPerSecond == 0L -> {
                    doughnutView.updateCurrent(0.0, 0.0)
                }
                metrics.currentBytesReceivedPerSecond > 0L && metrics.currentBytesSentPerSecond == 0L -> {
                    doughnutView.updateCurrent(100.0, 0.0)
                }
                else -> {
                    val percentageUp = percentageOfTotal(
                        metrics.currentBytesReceivedPerSecond,
                        metrics.currentBytesSentPerSecond
                    )
                    val percentageDown = 100 - percentageUp
                    doughnutView.updateCurrent(percentageUp, percentageDown)
                }
            }

            doughnutView.updateTotal(percentage(metrics.totalBytesReceived, metrics.totalBytesSent))

            // Forces the chart to redraw with the new values.
            doughnutView.invalidate()
        }
    }

    /**
     * Converts bytes per second to bits and picks a unit with integer division. For example, 100
     * bytes gives 800 bps, 200 bytes gives 1600 bits shown as 1 Kbps, and 150000 bytes gives 1
     * Mbps.
     */
    private fun bytesToRate(context: Context, bytes: Long): String {
        val bits = bytes * 8

        return when {
            bits < 1000L -> context.getString(
                R.string.fragment_home_screen_proxy_details_bps,
                bits.toString()
            )
            bits < 1000000L -> context.getString(
                R.string.fragment_home_screen_proxy_details_Kbps,
                (bits / 1000).toString()
            )
            else -> context.getString(
                R.string.fragment_home_screen_proxy_details_Mbps,
                (bits / 1000000).toString()
            )
        }
    }

    /**
     * Share of up in up plus down, with 50.0 when both are zero and 100.0 when only down is zero,
     * so those cases never reach the division.
     */
    private fun percentage(up: Long, down: Long): Double {
        return when {
            up == 0L && down == 0L -> {
                50.0
            }
            down == 0L -> {
                100.0
            }
            else -> {
                percentageOfTotal(
                    up,
                    down
                )
            }
        }
    }

    /**
     * Divides in doubles so fractions survive; for example, 1 and 3 give 25.0.
     */
    private fun percentageOfTotal(up: Long, down: Long): Double {
        return up.toDouble() / (down + up.toDouble()) * 100
    }
}
