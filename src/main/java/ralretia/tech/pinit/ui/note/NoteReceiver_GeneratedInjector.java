package ralretia.tech.pinit.ui.note;

/**
 * Entry point through which an existing NoteReceiver receives its injected fields.
 */
public interface NoteReceiver_GeneratedInjector {
  void injectNoteReceiver(NoteReceiver noteReceiver);
}
