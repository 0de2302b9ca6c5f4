/*
 * Supplies a ShowOwlFragment with three dependencies, a preferences Editor, the SharedPreferences
 * and a Glide RequestManager, each taken from its own Dagger provider. injectMembers queries all
 * three providers once per call and hands each value to its static setter. Callers that already
 * hold the objects can use those setters directly.
 */
package ralretia.tech.pinit.ui.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowOwlFragment_MembersInjector implements MembersInjector<ShowOwlFragment> {
  private final Provider<Editor> editorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<RequestManager> glideProvider;

  public ShowOwlFragment_MembersInjector(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RequestManager> glideProvider) {
    this.editorProvider = editorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.glideProvider = glideProvider;
  }

  public static MembersInjector<ShowOwlFragment> create(Provider<Editor> editorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RequestManager> glideProvider) {
    return new ShowOwlFragment_MembersInjector(editorProvider, sharedPreferencesProvider, glideProvider);
  }

  @Override
  public void injectMembers(ShowOwlFragment instance) {
    // The fields are filled in a fixed order: editor, then preferences, then glide. If a get()
    // throws, the fields after it stay unset.
    injectEditor(instance, editorProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectGlide(instance, glideProvider.get());
  }

  public static void injectEditor(ShowOwlFragment instance, Editor editor) {
    instance.editor = editor;
  }

  public static void injectSharedPreferences(ShowOwlFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * The RequestManager is stored as given. Which Glide scope it is tied to is decided by the
   * provider.
   */
  public static void injectGlide(ShowOwlFragment instance, RequestManager glide) {
    instance.glide = glide;
  }
}
