/*
 * Sets the glide, editor and sharedPreferences fields of an existing NoteFragment. The three
 * providers are kept from construction. On each call, injectMembers queries each provider once and
 * passes the result to the static setter for that field. Code that already holds the values can
 * call those setters on their own.
 */
package ralretia.tech.pinit.ui.note;

import android.content.SharedPreferences;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoteFragment_MembersInjector implements MembersInjector<NoteFragment> {
  private final Provider<RequestManager> glideProvider;

  private final Provider<SharedPreferences.Editor> editorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public NoteFragment_MembersInjector(Provider<RequestManager> glideProvider,
      Provider<SharedPreferences.Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.glideProvider = glideProvider;
    this.editorProvider = editorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<NoteFragment> create(Provider<RequestManager> glideProvider,
      Provider<SharedPreferences.Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new NoteFragment_MembersInjector(glideProvider, editorProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(NoteFragment instance) {
    // The order is Glide manager, then editor, then preferences. None of the setters reads another
    // field, so each assignment stands alone. A repeated call overwrites all three fields.
    injectGlide(instance, glideProvider.get());
    injectEditor(instance, editorProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectGlide(NoteFragment instance, RequestManager glide) {
    instance.glide = glide;
  }

  public static void injectEditor(NoteFragment instance, SharedPreferences.Editor editor) {
    instance.editor = editor;
  }

  public static void injectSharedPreferences(NoteFragment instance,
      SharedPreferences sharedPreferences) {
    // Direct assignment with no null check, so whatever the provider or caller passes becomes the
    // fragment's preferences.
    instance.sharedPreferences = sharedPreferences;
  }
}
