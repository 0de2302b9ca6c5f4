package ralretia.tech.pinit.ui.note.setting;

/**
 * Injection entry for ChooseStyleFragment; fields are set on the argument, nothing is returned.
 */
public interface ChooseStyleFragment_GeneratedInjector {
  void injectChooseStyleFragment(ChooseStyleFragment chooseStyleFragment);
}
