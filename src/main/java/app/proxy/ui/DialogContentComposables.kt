package app.proxy.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldalix.everyproxy.R

/** The edit dialog's field labels and button texts. */
object DialogContentComposables {
    val portLabel: @Composable () -> Unit = { Text(stringResource(R.string.proxy_dialog_port)) }
    val usernameLabel: @Composable () -> Unit = { Text(stringResource(R.string.proxy_dialog_username)) }
    val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.proxy_dialog_password)) }
    val networkSettingsButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.install)) }
    val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    val testButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.test)) }
    val saveButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.save)) }
}
