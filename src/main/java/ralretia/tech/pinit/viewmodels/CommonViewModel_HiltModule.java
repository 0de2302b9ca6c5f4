/*
 * Adds CommonViewModel_AssistedFactory to a string-keyed map of view model factories, under the
 * view model's fully qualified class name, reusing the injected factory itself as the map value.
 */
package ralretia.tech.pinit.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface CommonViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("ralretia.tech.pinit.viewmodels.CommonViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(CommonViewModel_AssistedFactory factory);
}
