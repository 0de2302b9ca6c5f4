/*
 * Supplies Retrofit.Builder by fetching a Gson from its provider and passing it to
 * AppModule.INSTANCE.provideRetrofitBuilder, rejecting a null result.
 */
package ralretia.tech.pinit.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  /**
   * Called once per get(), so whether one Gson is reused depends on this provider's scope.
   */
  private final Provider<Gson> gsonProvider;

  public AppModule_ProvideRetrofitBuilderFactory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilder(gsonProvider.get());
  }

  public static AppModule_ProvideRetrofitBuilderFactory create(Provider<Gson> gsonProvider) {
    return new AppModule_ProvideRetrofitBuilderFactory(gsonProvider);
  }

  /**
   * Static form for callers that already have a Gson; checkNotNull turns a null builder from the
   * module into NullPointerException.
   */
  public static Retrofit.Builder provideRetrofitBuilder(Gson gson) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideRetrofitBuilder(gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
