/*
 * Builds the about dialog. It inflates the dialog's layout, fills the version line from the
 * installed package's info, and wires each of four buttons to open a fixed web address through
 * ACTION_VIEW. The result is an AlertDialog that wraps that view, and a new one is built on each
 * onCreateDialog call.
 */
package com.daldalix.everyproxy

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

class AboutDialog: AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_about, null)

        try {
            // From API 33 (TIRAMISU) the overload of getPackageInfo that takes int flags is
            // deprecated, so the PackageInfoFlags form is used there; both branches pass no flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().packageManager.getPackageInfo(getString(R.string.app_package), PackageManager.PackageInfoFlags.of(0))
            } else {
                requireActivity().packageManager.getPackageInfo(getString(R.string.app_package), 0)
            }

            dialogView.findViewById<TextView>(R.id.about_version).text = getString(R.string.about_version_text, packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Unable to retrieve the package info.")
        }

        // Each button hands its address to whichever installed activity handles ACTION_VIEW for
        // it.
        dialogView.findViewById<Button>(R.id.about_play_store_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.daldalix.everyproxy")))
        }

        dialogView.findViewById<Button>(R.id.about_website_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-app.example/")))
        }

        dialogView.findViewById<Button>(R.id.about_donate_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-app.example/donation")))
        }

        dialogView.findViewById<Button>(R.id.about_google_group_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://groups.google.com/forum/#!forum/sample-app-users")))
        }

        return AlertDialog.Builder(requireContext()).setView(dialogView).create()
    }

    companion object {
        /**
         * The class's canonical name, used only as the log tag.
         */
        private val TAG = AboutDialog::class.java.canonicalName
    }
}
