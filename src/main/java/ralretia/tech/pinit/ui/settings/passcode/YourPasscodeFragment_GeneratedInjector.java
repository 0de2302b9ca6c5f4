package ralretia.tech.pinit.ui.settings.passcode;

/**
 * Injection entry for YourPasscodeFragment; fields are set on the argument, nothing is returned.
 */
public interface YourPasscodeFragment_GeneratedInjector {
  void injectYourPasscodeFragment(YourPasscodeFragment yourPasscodeFragment);
}
