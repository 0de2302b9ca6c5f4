/*
 * Supplies RequestOptions with no inputs, so the factory keeps no state and one shared instance
 * serves every caller.
 */
package ralretia.tech.pinit.di;

import com.bumptech.glide.request.RequestOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideRequestOptionsFactory implements Factory<RequestOptions> {
  @Override
  public RequestOptions get() {
    return provideRequestOptions();
  }

  public static AppModule_ProvideRequestOptionsFactory create() {
    // Returns the same object every time; per JVM class-initialisation rules, InstanceHolder
    // creates it only on first access.
    return InstanceHolder.INSTANCE;
  }

  /**
   * Each call goes back to AppModule.INSTANCE, and a null result throws NullPointerException.
   */
  public static RequestOptions provideRequestOptions() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideRequestOptions(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideRequestOptionsFactory INSTANCE = new AppModule_ProvideRequestOptionsFactory();
  }
}
