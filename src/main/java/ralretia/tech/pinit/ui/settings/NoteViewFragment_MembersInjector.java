/*
 * Sets the editor field of a NoteViewFragment from a Dagger Provider of SharedPreferences.Editor,
 * which is asked for a value on each injectMembers call.
 */
package ralretia.tech.pinit.ui.settings;

import android.content.SharedPreferences.Editor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoteViewFragment_MembersInjector implements MembersInjector<NoteViewFragment> {
  private final Provider<Editor> editorProvider;

  public NoteViewFragment_MembersInjector(Provider<Editor> editorProvider) {
    this.editorProvider = editorProvider;
  }

  public static MembersInjector<NoteViewFragment> create(Provider<Editor> editorProvider) {
    return new NoteViewFragment_MembersInjector(editorProvider);
  }

  @Override
  public void injectMembers(NoteViewFragment instance) {
    // Whatever get() returns, including null, is stored without any check.
    injectEditor(instance, editorProvider.get());
  }

  public static void injectEditor(NoteViewFragment instance, Editor editor) {
    instance.editor = editor;
  }
}
