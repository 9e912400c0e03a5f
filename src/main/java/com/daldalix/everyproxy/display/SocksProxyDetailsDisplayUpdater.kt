/*
 * Shows the SOCKS proxy's live details panel while listening. listenForUpdates makes the panel
 * visible, binds to SocksProxyService and starts a timer whose task posts a ProxyDetailsUpdater
 * refresh to the main thread every second. The service field stays null, and each refresh changes
 * nothing, until the connection callback delivers the binder's service. stopListening hides the
 * panel, unbinds and cancels the timer.
 */
package com.daldalix.everyproxy.display

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.daldalix.everyproxy.service.socks.SocksProxyService
import java.util.Timer
import java.util.TimerTask

class SocksProxyDetailsDisplayUpdater(
    private val context: Context,
    private val socksProxyDetails: ConstraintLayout
) {
    private var socksProxyService: SocksProxyService? = null

    private var timer: Timer? = null

    /**
     * Views may only be changed on the UI thread, so each timer tick is posted through this
     * main-looper handler.
     */
    private var handler: Handler = Handler(context.mainLooper)

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // This is called when the connection with the service has been
            // established, giving us the service object.
            socksProxyService = (service!! as SocksProxyService.SocksProxyServiceBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            socksProxyService = null
        }
    }

    fun listenForUpdates() {
        socksProxyDetails.visibility = View.VISIBLE

        context.bindService(
            Intent(
                context,
                SocksProxyService::class.java
            ), serviceConnection, Activity.BIND_AUTO_CREATE
        )

        // apply schedules the task with no initial delay and a 1000 ms period before the timer is
        // stored.
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    handler.post {
                        ProxyDetailsUpdater.updateProxyDetails(context, socksProxyDetails, socksProxyService)
                    }
                }
            }, 0, 1000)
        }
    }

    fun stopListening() {
        socksProxyDetails.visibility = View.GONE

        try {
            // Unbinding without an active binding throws IllegalArgumentException, which is
            // ignored so stopListening can be called at any time.
            context.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
        }

        timer?.cancel()
    }
}
