package ralretia.tech.pinit.ui

import androidx.lifecycle.Observer
import ralretia.tech.pinit.viewmodels.CommonViewModel

/**
 * Keeps CommonViewModel.isInternetOn in step with the connection state.
 */
class ConnectionObserver(private val vm: CommonViewModel) : Observer<Boolean> {
    override fun onChanged(isConnected: Boolean) {
        vm.isInternetOn = isConnected
    }
}
