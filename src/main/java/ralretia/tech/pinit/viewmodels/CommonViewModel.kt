/*
 * Holds values shared between screens: passcode strings and mode flags as plain fields that are
 * never written to the SavedStateHandle, plus two swipe signals exposed as read-only LiveData.
 */
package ralretia.tech.pinit.viewmodels

import androidx.hilt.Assisted
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class CommonViewModel @ViewModelInject constructor(
        @Assisted private val savedStateHandle: SavedStateHandle
) : ViewModel(){
        var currentPassCode: String = ""
        var oldPassCode: String = ""
        var isInternetOn: Boolean = false
        var isOwlMode: Boolean = false
        private val _swipeLeft: MutableLiveData<Boolean> = MutableLiveData()
        val swipeLeft: LiveData<Boolean> = _swipeLeft
        /**
         * Uses setValue, so it must be called on the main thread. Null is accepted and passed on
         * to observers as is.
         */
        fun setSwipeLeft(swipeLeft: Boolean?) {
                _swipeLeft.value = swipeLeft
        }

        private val _swipeRight: MutableLiveData<Boolean> = MutableLiveData()
        val swipeRight: LiveData<Boolean> = _swipeRight
        fun setSwipeRight(swipeRight: Boolean?) {
                _swipeRight.value = swipeRight
        }
}
