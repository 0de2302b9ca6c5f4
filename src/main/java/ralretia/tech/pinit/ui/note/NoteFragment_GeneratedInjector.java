package ralretia.tech.pinit.ui.note;

/**
 * Entry point through which an existing NoteFragment receives its injected fields.
 */
public interface NoteFragment_GeneratedInjector {
  void injectNoteFragment(NoteFragment noteFragment);
}
