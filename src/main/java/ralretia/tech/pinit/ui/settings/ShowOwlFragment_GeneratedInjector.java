package ralretia.tech.pinit.ui.settings;

/**
 * Entry point through which ShowOwlFragment's injected members are assigned in place.
 */
public interface ShowOwlFragment_GeneratedInjector {
  void injectShowOwlFragment(ShowOwlFragment showOwlFragment);
}
