// Stand-in for androidx.hilt's ViewModelFactoryModules (hilt-lifecycle-viewmodel alpha, not
// served): gives Hilt's activity and fragment components their default view model factory, which
// builds each view model through the *_AssistedFactory bound under its class name.
package androidx.hilt.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Map;

import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.DefaultActivityViewModelFactory;
import dagger.hilt.android.internal.lifecycle.DefaultFragmentViewModelFactory;
import dagger.multibindings.IntoSet;

public final class ViewModelFactoryModules {
    private ViewModelFactoryModules() {
    }

    @Module
    public abstract static class ActivityModule {
        @Provides
        @IntoSet
        @DefaultActivityViewModelFactory
        static ViewModelProvider.Factory provideFactory(Activity activity,
                Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
            return new HiltViewModelFactory((SavedStateRegistryOwner) activity,
                    activity.getIntent().getExtras(), viewModelFactories);
        }
    }

    @Module
    public abstract static class FragmentModule {
        @Provides
        @IntoSet
        @DefaultFragmentViewModelFactory
        static ViewModelProvider.Factory provideFactory(Fragment fragment,
                Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
            return new HiltViewModelFactory(fragment, fragment.getArguments(), viewModelFactories);
        }
    }

    private static final class HiltViewModelFactory extends AbstractSavedStateViewModelFactory {
        private final Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories;

        HiltViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs,
                Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
            super(owner, defaultArgs);
            this.viewModelFactories = viewModelFactories;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
            Provider<ViewModelAssistedFactory<? extends ViewModel>> factory = viewModelFactories.get(modelClass.getName());
            // A class with no bound assisted factory throws here. androidx.hilt's
            // HiltViewModelFactory instead passes such a class to its delegate saved-state
            // factory, so that view model is still built there but fails here.
            if (factory == null) {
                throw new IllegalStateException("No assisted factory bound for " + modelClass.getName());
            }
            return (T) factory.get().create(handle);
        }
    }
}
