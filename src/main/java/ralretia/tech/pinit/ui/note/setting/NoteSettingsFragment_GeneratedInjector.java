package ralretia.tech.pinit.ui.note.setting;

/**
 * Injection entry for NoteSettingsFragment; the given instance is mutated, not replaced.
 */
public interface NoteSettingsFragment_GeneratedInjector {
  void injectNoteSettingsFragment(NoteSettingsFragment noteSettingsFragment);
}
