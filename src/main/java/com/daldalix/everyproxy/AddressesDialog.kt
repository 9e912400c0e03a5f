/*
 * Shows a dialog listing every IPv4 address that CachedNetworkInterfaces reports, one per row in
 * the stock single-line list item.
 */
package com.daldalix.everyproxy

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import com.daldalix.everyproxy.network.CachedNetworkInterfaces

class AddressesDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_addresses, null)

        dialogView.findViewById<ListView>(R.id.addresses_list_view).setAdapter(ArrayAdapter(requireContext(),
            android.R.layout.simple_list_item_1,
            CachedNetworkInterfaces.INSTANCE.getAllIpv4Addresses().sortedBy { it }
        ))

        return AlertDialog.Builder(requireContext()).setView(dialogView).create()
    }
}
