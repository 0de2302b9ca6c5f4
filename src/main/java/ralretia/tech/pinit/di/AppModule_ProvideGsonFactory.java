/*
 * Supplies the Gson that AppModule builds, raising NullPointerException when the module returns
 * null. The factory holds no state, so create() hands back one shared instance.
 */
package ralretia.tech.pinit.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static AppModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The JVM builds this holder's instance only on first use.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();
  }
}
