package ralretia.tech.pinit.ui.note.setting.label;

/**
 * Injection entry for ChooseLabelFragment; fields are set on the argument, nothing is returned.
 */
public interface ChooseLabelFragment_GeneratedInjector {
  void injectChooseLabelFragment(ChooseLabelFragment chooseLabelFragment);
}
