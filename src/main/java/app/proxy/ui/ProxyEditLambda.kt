package app.proxy.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * One instance renders one of five pieces of form content, chosen by kind; any value other than 0
 * to 3 shows the IP error.
 */
@OptIn(ExperimentalMaterial3Api::class)
public class ProxyEditLambda(
    private val state: MutableState<*>,
    private val kind: Int
) : (Composer, Int) -> Unit {

    private val content: @Composable () -> Unit = {
        when (kind) {
            // The !! throws if the message is null, so this content may only be shown once the
            // port error has been set.
            0 -> Text(text = (state.value as ProxyFormState).portErrorMessage.value!!)
            1 -> Text(text = (state.value as ProxyFormState).usernameErrorMessage.value!!)
            2 -> Text(text = (state.value as ProxyFormState).passwordErrorMessage.value!!)
            // Only kind 3 expects state to hold a Boolean, the menu's expanded flag; the other
            // kinds cast it to ProxyFormState.
            3 -> ExposedDropdownMenuDefaults.TrailingIcon(expanded = state.value as Boolean)
            else -> Text(text = (state.value as ProxyFormState).ipErrorMessage.value!!)
        }
    }

    // A compiled composable lambda takes the composer and change flags as its arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Composer, p2: Int) {
        (content as (Composer, Int) -> Unit)(p1, p2)
    }
}
