package ralretia.tech.pinit.ui.settings.passcode;

/**
 * Injection entry for ChangePassCodeFragment; fields are set on the argument, nothing is returned.
 */
public interface ChangePassCodeFragment_GeneratedInjector {
  void injectChangePassCodeFragment(ChangePassCodeFragment changePassCodeFragment);
}
