/*
 * Gives the older screens in tests an AppCompat activity, setting an AppCompat theme before
 * super.onCreate, as AppCompat requires.
 */
package testsupport

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** What a host app gives the older screens: a plain AppCompat activity to show them in. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}
