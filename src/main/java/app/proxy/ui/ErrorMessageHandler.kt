package app.proxy.ui

import androidx.compose.runtime.MutableState

class ErrorMessageHandler(private val message: String, private val errorTitleState: MutableState<String?>, private val errorMessageState: MutableState<String?>, private val showErrorDialogState: MutableState<Boolean>, private val variant: Int) : Function1<Throwable, Unit> {
  override operator fun invoke(throwable: Throwable) {
    errorTitleState.value = message
    // A null localized message becomes an empty string. The error dialog then shows.
    errorMessageState.value = throwable.localizedMessage ?: ""
    showErrorDialogState.value = true
  }
}
