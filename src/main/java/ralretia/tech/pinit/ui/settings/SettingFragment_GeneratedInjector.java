package ralretia.tech.pinit.ui.settings;

/**
 * Injection entry for SettingFragment; the given instance is mutated, not replaced.
 */
public interface SettingFragment_GeneratedInjector {
  void injectSettingFragment(SettingFragment settingFragment);
}
