/*
 * Supplies Glide's RequestManager from a Context and a RequestOptions, both pulled fresh from
 * their providers on each get().
 */
package ralretia.tech.pinit.di;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRequestManagerFactory implements Factory<RequestManager> {
  private final Provider<Context> contextProvider;

  /**
   * The options come from their own provider, so the RequestManager factory never builds them
   * itself.
   */
  private final Provider<RequestOptions> requestOptionsProvider;

  public AppModule_ProvideRequestManagerFactory(Provider<Context> contextProvider,
      Provider<RequestOptions> requestOptionsProvider) {
    this.contextProvider = contextProvider;
    this.requestOptionsProvider = requestOptionsProvider;
  }

  @Override
  public RequestManager get() {
    // Arguments are evaluated left to right, so the context provider is called before the options
    // provider.
    return provideRequestManager(contextProvider.get(), requestOptionsProvider.get());
  }

  public static AppModule_ProvideRequestManagerFactory create(Provider<Context> contextProvider,
      Provider<RequestOptions> requestOptionsProvider) {
    return new AppModule_ProvideRequestManagerFactory(contextProvider, requestOptionsProvider);
  }

  /**
   * Both arguments go straight to AppModule.INSTANCE. A null RequestManager from the module throws
   * NullPointerException with the message below.
   */
  public static RequestManager provideRequestManager(Context context,
      RequestOptions requestOptions) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideRequestManager(context, requestOptions),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
