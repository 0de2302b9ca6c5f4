/*
 * Injects a preferences Editor and a SharedPreferences into a ChangePassCodeFragment by writing
 * the fields directly. The two providers are captured at construction or through create, and are
 * read only when injectMembers is called.
 */
package ralretia.tech.pinit.ui.settings.passcode;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePassCodeFragment_MembersInjector implements MembersInjector<ChangePassCodeFragment> {
  private final Provider<Editor> editorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ChangePassCodeFragment_MembersInjector(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.editorProvider = editorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<ChangePassCodeFragment> create(
      Provider<Editor> editorProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ChangePassCodeFragment_MembersInjector(editorProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(ChangePassCodeFragment instance) {
    // Each injection pulls fresh values from the providers, so injecting the same fragment again
    // overwrites both fields.
    injectEditor(instance, editorProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectEditor(ChangePassCodeFragment instance, Editor editor) {
    instance.editor = editor;
  }

  /**
   * The SharedPreferences instance is assigned unchecked; a null from the provider would be stored
   * as null.
   */
  public static void injectSharedPreferences(ChangePassCodeFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
