/*
 * Fills the editor and sharedPreferences fields of an existing NoteSettingsFragment from two
 * Dagger providers, through the MembersInjector contract. The providers are only stored when the
 * injector is built, and are asked for values each time injectMembers runs. The static setters
 * perform the same field writes with a value the caller already has.
 */
package ralretia.tech.pinit.ui.note.setting;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoteSettingsFragment_MembersInjector implements MembersInjector<NoteSettingsFragment> {
  private final Provider<Editor> editorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public NoteSettingsFragment_MembersInjector(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.editorProvider = editorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<NoteSettingsFragment> create(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new NoteSettingsFragment_MembersInjector(editorProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(NoteSettingsFragment instance) {
    // The editor is written before the preferences. Because get() runs on every call, whether two
    // fragments share one Editor depends on how the provider is scoped.
    injectEditor(instance, editorProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectEditor(NoteSettingsFragment instance, Editor editor) {
    instance.editor = editor;
  }

  public static void injectSharedPreferences(NoteSettingsFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
