package ralretia.tech.pinit.ui.note;

/**
 * Entry point through which an existing FullImageFragment receives its injected fields.
 */
public interface FullImageFragment_GeneratedInjector {
  void injectFullImageFragment(FullImageFragment fullImageFragment);
}
