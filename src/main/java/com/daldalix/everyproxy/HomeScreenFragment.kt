/*
 * Drives the home screen's two proxy switches, HTTP and SOCKS, which follow the same pattern. When
 * the view is created, each switch is set from whether its service is already running, a details
 * updater is started if it is, and a local broadcast receiver is registered that holds the switch
 * through a weak reference. Turning a switch on asks Services to start the matching service and
 * unchecks the switch if that fails; turning it off stops the updater and then the service.
 * onDestroyView clears the weak references, stops both updaters and unregisters both receivers, so
 * each new view sets up its own.
 */
package com.daldalix.everyproxy

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.daldalix.everyproxy.display.HttpProxyDetailsDisplayUpdater
import com.daldalix.everyproxy.display.SocksProxyDetailsDisplayUpdater
import com.daldalix.everyproxy.service.Services
import com.daldalix.everyproxy.service.http.HttpProxyBroadcastReceiver
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyBroadcastReceiver
import com.daldalix.everyproxy.service.socks.SocksProxyService

import java.lang.ref.WeakReference

class HomeScreenFragment : Fragment() {
    /**
     * These weak references are shared with the broadcast receivers so the receivers do not keep a
     * destroyed view alive. They are assigned in the setup methods before the receivers are built,
     * which read them with !!.
     */
    private var weakRefSwitchCompatHttp: WeakReference<SwitchCompat>? = null
    private var weakRefSwitchCompatSocks: WeakReference<SwitchCompat>? = null
    /**
     * These stay null until a service is seen running or is started. After stopListening they are
     * kept rather than set back to null.
     */
    private var httpProxyDetailsDisplayUpdater: HttpProxyDetailsDisplayUpdater? = null
    private var socksProxyDetailsDisplayUpdater: SocksProxyDetailsDisplayUpdater? = null
    private var httpProxyBroadcastReceiver: HttpProxyBroadcastReceiver? = null
    private var socksProxyBroadcastReceiver: SocksProxyBroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHttpProxySwitch(view)
        setupSocksProxySwitch(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Once cleared, a receiver that still holds one of these references gets null instead of
        // the old switch.
        weakRefSwitchCompatHttp?.clear()
        weakRefSwitchCompatSocks?.clear()
        httpProxyDetailsDisplayUpdater?.stopListening()
        socksProxyDetailsDisplayUpdater?.stopListening()
        // The view's receivers go with it; a new view registers its own.
        httpProxyBroadcastReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        socksProxyBroadcastReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    private fun setupHttpProxySwitch(view: View) {
        val switchCompat: SwitchCompat = view.findViewById(R.id.fragment_home_screen_http_proxy_switch)
        weakRefSwitchCompatHttp = WeakReference(switchCompat)

        val constraintLayout: ConstraintLayout = view.findViewById(R.id.fragment_home_screen_http_proxy_details)

        // The switch is checked before the listener is attached, so showing an already running
        // service does not call startHttpProxyService again.
        if (HttpProxyService.isRunning()) {
            switchCompat.isChecked = true
            setupHttpProxyDetailsUpdater(constraintLayout)
        }

        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (Services.startHttpProxyService(requireContext())) {
                    setupHttpProxyDetailsUpdater(constraintLayout)
                } else {
                    switchCompat.isChecked = false
                }
            } else {
                httpProxyDetailsDisplayUpdater?.stopListening()

                Services.stopHttpProxyService(requireContext())
            }
        }

        // This has to come after weakRefSwitchCompatHttp is assigned above, because
        // registerHttpBroadcastReceiver reads it with !!.
        registerHttpBroadcastReceiver()
    }

    private fun setupHttpProxyDetailsUpdater(constraintLayout: ConstraintLayout) {
        // Each start creates a new updater bound to this view's HTTP details layout and replaces
        // the field.
        val httpProxyDetailsDisplayUpdater = HttpProxyDetailsDisplayUpdater(requireContext(), constraintLayout)
        this.httpProxyDetailsDisplayUpdater = httpProxyDetailsDisplayUpdater
        httpProxyDetailsDisplayUpdater.listenForUpdates()
    }

    private fun setupSocksProxySwitch(view: View) {
        val switchCompat: SwitchCompat = view.findViewById(R.id.fragment_home_screen_socks_proxy_switch)
        weakRefSwitchCompatSocks = WeakReference(switchCompat)

        val constraintLayout: ConstraintLayout = view.findViewById(R.id.fragment_home_screen_socks_proxy_details)

        // As with HTTP, the running state is applied before the listener exists, so no start
        // request is sent.
        if (SocksProxyService.isRunning()) {
            switchCompat.isChecked = true
            setupSocksProxyDetailsUpdater(constraintLayout)
        }

        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (Services.startSocksProxyService(requireContext())) {
                    setupSocksProxyDetailsUpdater(constraintLayout)
                } else {
                    switchCompat.isChecked = false
                }
            } else {
                socksProxyDetailsDisplayUpdater?.stopListening()

                Services.stopSocksProxyService(requireContext())
            }
        }

        registerSocksBroadcastReceiver()
    }

    private fun setupSocksProxyDetailsUpdater(constraintLayout: ConstraintLayout) {
        val socksProxyDetailsDisplayUpdater = SocksProxyDetailsDisplayUpdater(requireContext(), constraintLayout)
        this.socksProxyDetailsDisplayUpdater = socksProxyDetailsDisplayUpdater
        socksProxyDetailsDisplayUpdater.listenForUpdates()
    }

    private fun registerHttpBroadcastReceiver() {
        val httpProxyBroadcastReceiver = HttpProxyBroadcastReceiver(weakRefSwitchCompatHttp!!)
        this.httpProxyBroadcastReceiver = httpProxyBroadcastReceiver

        // One receiver instance is registered under three filters: the service's start, stop and
        // network-stop actions. A single unregisterReceiver call in onDestroyView removes all
        // three.
        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_START"))

        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_STOP"))

        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_NETWORK_STOP"))
    }

    private fun registerSocksBroadcastReceiver() {
        val socksProxyBroadcastReceiver = SocksProxyBroadcastReceiver(weakRefSwitchCompatSocks!!)
        this.socksProxyBroadcastReceiver = socksProxyBroadcastReceiver

        // The same three actions for the SOCKS service all go to one receiver, which onDestroyView
        // removes with a single call.
        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_START"))

        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_STOP"))

        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_NETWORK_STOP"))
    }
}
