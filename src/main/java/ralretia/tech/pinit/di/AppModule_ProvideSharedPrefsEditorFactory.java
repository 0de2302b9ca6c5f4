/*
 * Dagger factory for the SharedPreferences.Editor binding: get() resolves the preferences through
 * its provider and passes them to AppModule, whose result is checked for null before it is
 * returned.
 */
package ralretia.tech.pinit.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Returns a new Editor of the supplied SharedPreferences on every get().
 */
public final class AppModule_ProvideSharedPrefsEditorFactory implements Factory<SharedPreferences.Editor> {
  /**
   * Resolved again on each get(), so the scoping of the SharedPreferences binding decides which
   * preferences instance the editor belongs to.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AppModule_ProvideSharedPrefsEditorFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SharedPreferences.Editor get() {
    return provideSharedPrefsEditor(sharedPreferencesProvider.get());
  }

  /**
   * Only stores the provider; nothing is resolved before the first get().
   */
  public static AppModule_ProvideSharedPrefsEditorFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AppModule_ProvideSharedPrefsEditorFactory(sharedPreferencesProvider);
  }

  /**
   * A null editor from the module raises NullPointerException with the message below.
   */
  public static SharedPreferences.Editor provideSharedPrefsEditor(
      SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideSharedPrefsEditor(sharedPreferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
