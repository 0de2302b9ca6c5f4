package ralretia.tech.pinit;

/**
 * The application component extends this so it can inject the application object's fields.
 */
public interface BaseApplication_GeneratedInjector {
  void injectBaseApplication(BaseApplication baseApplication);
}
