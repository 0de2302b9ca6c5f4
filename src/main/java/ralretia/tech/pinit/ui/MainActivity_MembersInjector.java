/*
 * Fills the sharedPreferences and editor fields of an existing MainActivity from two providers.
 * injectMembers fetches one value from each provider and hands it to the static setter for that
 * field, and those setters can also be called directly with values already in hand.
 */
package ralretia.tech.pinit.ui;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SharedPreferences.Editor> editorProvider;

  public MainActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences.Editor> editorProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.editorProvider = editorProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences.Editor> editorProvider) {
    return new MainActivity_MembersInjector(sharedPreferencesProvider, editorProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call to injectMembers queries both providers again and overwrites any earlier values.
    // The two assignments do not depend on each other.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectEditor(instance, editorProvider.get());
  }

  public static void injectSharedPreferences(MainActivity instance,
      SharedPreferences sharedPreferences) {
    // The field is written directly, so it must be visible from this package, and a null value is
    // stored as is.
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectEditor(MainActivity instance, SharedPreferences.Editor editor) {
    instance.editor = editor;
  }
}
