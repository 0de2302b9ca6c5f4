// Stand-in for androidx.hilt's ViewModelAssistedFactory (hilt-lifecycle-viewmodel alpha, not
// served): builds a view model around its SavedStateHandle.
package androidx.hilt.lifecycle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {
    T create(SavedStateHandle handle);
}
