/*
 * Sets four fields of an existing MainFragment from providers supplied at construction: shared
 * preferences, its editor, a Glide RequestManager and a NoteDao. injectMembers takes one value
 * from each provider and passes it to the matching static setter. The setters are public, so a
 * caller holding a value can assign a single field without any provider.
 */
package ralretia.tech.pinit.ui.main;

import android.content.SharedPreferences;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralretia.tech.pinit.persistence.NoteDao;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SharedPreferences.Editor> editorProvider;

  private final Provider<RequestManager> glideProvider;

  private final Provider<NoteDao> noteDaoProvider;

  public MainFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences.Editor> editorProvider, Provider<RequestManager> glideProvider,
      Provider<NoteDao> noteDaoProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.editorProvider = editorProvider;
    this.glideProvider = glideProvider;
    this.noteDaoProvider = noteDaoProvider;
  }

  public static MembersInjector<MainFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences.Editor> editorProvider, Provider<RequestManager> glideProvider,
      Provider<NoteDao> noteDaoProvider) {
    return new MainFragment_MembersInjector(sharedPreferencesProvider, editorProvider, glideProvider, noteDaoProvider);
  }

  /**
   * Each call queries all four providers again, so calling it twice replaces the earlier values
   * with whatever the providers return at that time.
   */
  @Override
  public void injectMembers(MainFragment instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectEditor(instance, editorProvider.get());
    injectGlide(instance, glideProvider.get());
    injectNoteDao(instance, noteDaoProvider.get());
  }

  public static void injectSharedPreferences(MainFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectEditor(MainFragment instance, SharedPreferences.Editor editor) {
    instance.editor = editor;
  }

  /**
   * RequestManager is Glide's entry point for starting image loads. It is stored as is, with no
   * null check.
   */
  public static void injectGlide(MainFragment instance, RequestManager glide) {
    instance.glide = glide;
  }

  /**
   * The field is written directly, so noteDao in MainFragment must be visible from this package
   * for this to compile.
   */
  public static void injectNoteDao(MainFragment instance, NoteDao noteDao) {
    instance.noteDao = noteDao;
  }
}
