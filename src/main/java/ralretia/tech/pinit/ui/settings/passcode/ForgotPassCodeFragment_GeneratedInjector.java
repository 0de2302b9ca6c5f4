package ralretia.tech.pinit.ui.settings.passcode;

/**
 * Entry point through which ForgotPassCodeFragment's injected members are assigned in place.
 */
public interface ForgotPassCodeFragment_GeneratedInjector {
  void injectForgotPassCodeFragment(ForgotPassCodeFragment forgotPassCodeFragment);
}
