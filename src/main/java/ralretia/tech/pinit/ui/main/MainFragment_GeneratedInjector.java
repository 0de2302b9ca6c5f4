package ralretia.tech.pinit.ui.main;

/**
 * Entry point through which an existing MainFragment receives its injected fields.
 */
public interface MainFragment_GeneratedInjector {
  void injectMainFragment(MainFragment mainFragment);
}
