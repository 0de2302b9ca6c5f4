package ralretia.tech.pinit.ui.note.setting.color;

/**
 * Entry point through which NoteColorFragment's injected members are assigned in place.
 */
public interface NoteColorFragment_GeneratedInjector {
  void injectNoteColorFragment(NoteColorFragment noteColorFragment);
}
