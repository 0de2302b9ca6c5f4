/*
 * Injects a SharedPreferences.Editor and a SharedPreferences into a SettingFragment's fields.
 * Construction, or the equivalent static create, only keeps the two providers, and injectMembers
 * pulls one value from each, editor first.
 */
package ralretia.tech.pinit.ui.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<Editor> editorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SettingFragment_MembersInjector(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.editorProvider = editorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Static form of the constructor; no provider is queried here, only later in injectMembers.
   */
  public static MembersInjector<SettingFragment> create(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SettingFragment_MembersInjector(editorProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    injectEditor(instance, editorProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectEditor(SettingFragment instance, Editor editor) {
    // This is a direct field write, so editor must be visible in this package, and it replaces any
    // value the fragment already held.
    instance.editor = editor;
  }

  public static void injectSharedPreferences(SettingFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
