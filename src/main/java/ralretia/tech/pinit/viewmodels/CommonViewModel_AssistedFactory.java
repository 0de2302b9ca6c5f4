/*
 * Builds a CommonViewModel from a SavedStateHandle alone; the injectable constructor takes no
 * dependencies.
 */
package ralretia.tech.pinit.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;

public final class CommonViewModel_AssistedFactory implements ViewModelAssistedFactory<CommonViewModel> {
  @Inject
  CommonViewModel_AssistedFactory() {
  }

  @Override
  public CommonViewModel create(SavedStateHandle handle) {
    // Returns a new view model on each call, with the handle as its only input.
    return new CommonViewModel(handle);
  }
}
