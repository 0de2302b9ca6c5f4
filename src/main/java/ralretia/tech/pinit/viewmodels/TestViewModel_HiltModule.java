/*
 * Adds TestViewModel_AssistedFactory to a string-keyed map of view model factories, under the view
 * model's fully qualified class name, reusing the injected factory as the map value.
 */
package ralretia.tech.pinit.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TestViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("ralretia.tech.pinit.viewmodels.TestViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(TestViewModel_AssistedFactory factory);
}
