/*
 * Gives a CreatePassCodeFragment its SharedPreferences.Editor field, obtained from a Dagger
 * provider each time injectMembers runs.
 */
package ralretia.tech.pinit.ui.settings.passcode;

import android.content.SharedPreferences.Editor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreatePassCodeFragment_MembersInjector implements MembersInjector<CreatePassCodeFragment> {
  private final Provider<Editor> editorProvider;

  public CreatePassCodeFragment_MembersInjector(Provider<Editor> editorProvider) {
    this.editorProvider = editorProvider;
  }

  public static MembersInjector<CreatePassCodeFragment> create(Provider<Editor> editorProvider) {
    return new CreatePassCodeFragment_MembersInjector(editorProvider);
  }

  @Override
  public void injectMembers(CreatePassCodeFragment instance) {
    injectEditor(instance, editorProvider.get());
  }

  /**
   * A direct field assignment, which also works without the provider when the caller already has
   * an Editor.
   */
  public static void injectEditor(CreatePassCodeFragment instance, Editor editor) {
    instance.editor = editor;
  }
}
