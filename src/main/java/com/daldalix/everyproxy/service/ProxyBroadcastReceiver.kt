/*
 * Keeps a proxy service's on/off switch in step with the local broadcasts that service sends.
 */
package com.daldalix.everyproxy.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import java.lang.ref.WeakReference

/** Turns an older proxy service's broadcasts into its switch's state: on when started, off when stopped. */
open class ProxyBroadcastReceiver(private val switchCompat: WeakReference<SwitchCompat>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val checked = intent.action?.endsWith(".BROADCAST_START") == true
        // The switch is held weakly, so a broadcast after the view is gone does nothing. It is set
        // only when its state differs.
        switchCompat.get()?.let { if (it.isChecked != checked) it.isChecked = checked }
    }
}
