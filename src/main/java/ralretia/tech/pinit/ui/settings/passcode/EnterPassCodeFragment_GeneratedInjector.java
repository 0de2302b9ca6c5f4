package ralretia.tech.pinit.ui.settings.passcode;

/**
 * Injection entry for EnterPassCodeFragment; the given instance is mutated, not replaced.
 */
public interface EnterPassCodeFragment_GeneratedInjector {
  void injectEnterPassCodeFragment(EnterPassCodeFragment enterPassCodeFragment);
}
