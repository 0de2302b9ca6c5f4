package ralretia.tech.pinit.ui.note.draw;

/**
 * Entry point through which an existing DrawNoteFragment receives its injected fields.
 */
public interface DrawNoteFragment_GeneratedInjector {
  void injectDrawNoteFragment(DrawNoteFragment drawNoteFragment);
}
