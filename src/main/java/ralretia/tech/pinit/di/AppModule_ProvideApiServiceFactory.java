/*
 * Supplies ApiService: get() asks its provider for a Retrofit.Builder and hands it to
 * AppModule.INSTANCE.provideApiService. A null result from the module throws instead of being
 * returned.
 */
package ralretia.tech.pinit.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ralretia.tech.pinit.api.ApiService;

public final class AppModule_ProvideApiServiceFactory implements Factory<ApiService> {
  /**
   * Queried on every get(), so whether calls share one builder depends only on how this provider
   * is scoped.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  public AppModule_ProvideApiServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService(retrofitBuilderProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new AppModule_ProvideApiServiceFactory(retrofitBuilderProvider);
  }

  /**
   * Static path that skips the provider. Preconditions.checkNotNull throws NullPointerException
   * with the given message when the module returns null.
   */
  public static ApiService provideApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideApiService(retrofitBuilder),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
