package app.proxy.ui

import androidx.compose.runtime.MutableState
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoadListener(
  private val jobRef: Ref.ObjectRef<Job?>,
  private val scope: CoroutineScope,
  private val loadingState: MutableState<Boolean>
) : AdListener() {

  override fun onAdFailedToLoad(error: LoadAdError) {
    super.onAdFailedToLoad(error)

    // Marks loading, then clears it after 5000 ms. While a reset is pending, repeated failures
    // don't restart the timer.
    loadingState.value = true
    if (jobRef.element?.isActive != true) {
      jobRef.element = scope.launch { delay(5000); loadingState.value = false }
    }
  }

  override fun onAdLoaded() {
    // Cancels the pending reset, clears the flag it would have cleared, and clears the ref so the
    // next failure can schedule a new one.
    jobRef.element?.let {
      it.cancel()
      jobRef.element = null
      loadingState.value = false
    }
  }
}
