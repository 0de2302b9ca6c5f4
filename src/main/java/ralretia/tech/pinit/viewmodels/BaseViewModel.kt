/*
 * Generic base for screen view models. Callers push a StateEvent through setStateEvent, and
 * dataState switches to whatever LiveData the subclass's handleStateEvent returns for it. The
 * current ViewState is kept both in a LiveData and under the "viewState" key of the
 * SavedStateHandle.
 */
package ralretia.tech.pinit.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ralretia.tech.pinit.util.DataState

abstract class BaseViewModel<StateEvent, ViewState>(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    abstract fun handleStateEvent(stateEvent: StateEvent): LiveData<DataState<ViewState>>
    abstract fun initNewViewState(): ViewState
    val TAG = "AppDebug"

    private val _stateEvent = MutableLiveData<StateEvent>()
    private val _viewState = MutableLiveData<ViewState?>()

    val viewState: LiveData<ViewState?>
        get() = _viewState

    val dataState: LiveData<DataState<ViewState>> =
        Transformations.switchMap(_stateEvent) { stateEvent ->
            stateEvent?.let {
                handleStateEvent(it)
            }
        }

    fun getCurrentViewStateOrNew(): ViewState {
        // The saved-state copy takes precedence over the LiveData copy, and setViewState writes
        // both together. A fresh state from initNewViewState is returned but not stored until
        // someone calls setViewState with it.
        return if (savedStateHandle.get<ViewState>("viewState") != null) {
            savedStateHandle.get<ViewState>("viewState")!!
        } else {
            viewState.value ?: initNewViewState()
        }
    }

    fun setViewState(viewState: ViewState) {
        _viewState.value = viewState
        savedStateHandle.set("viewState", viewState)
    }

    fun setStateEvent(event: StateEvent) {
        _stateEvent.value = event
    }
}
