package ralretia.tech.pinit.ui.note.record;

/**
 * Entry point through which RecordFragment's injected members are assigned in place.
 */
public interface RecordFragment_GeneratedInjector {
  void injectRecordFragment(RecordFragment recordFragment);
}
