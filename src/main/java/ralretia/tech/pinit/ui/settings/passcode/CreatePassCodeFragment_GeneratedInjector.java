package ralretia.tech.pinit.ui.settings.passcode;

/**
 * Entry point through which CreatePassCodeFragment's injected members are assigned in place.
 */
public interface CreatePassCodeFragment_GeneratedInjector {
  void injectCreatePassCodeFragment(CreatePassCodeFragment createPassCodeFragment);
}
