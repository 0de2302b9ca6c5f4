package ralretia.tech.pinit.ui.splash;

/**
 * A component implements this to set the injected fields of a SplashFragment.
 */
public interface SplashFragment_GeneratedInjector {
  void injectSplashFragment(SplashFragment splashFragment);
}
