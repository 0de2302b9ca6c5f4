package ralretia.tech.pinit.ui;

/**
 * Entry point through which an existing MainActivity receives its injected fields.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
