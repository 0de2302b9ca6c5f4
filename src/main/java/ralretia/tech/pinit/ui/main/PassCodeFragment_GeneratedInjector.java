package ralretia.tech.pinit.ui.main;

/**
 * Entry point through which an existing PassCodeFragment receives its injected fields.
 */
public interface PassCodeFragment_GeneratedInjector {
  void injectPassCodeFragment(PassCodeFragment passCodeFragment);
}
