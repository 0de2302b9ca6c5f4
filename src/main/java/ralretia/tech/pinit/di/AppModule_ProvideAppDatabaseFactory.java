package ralretia.tech.pinit.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ralretia.tech.pinit.persistence.AppDatabase;

/**
 * Builds an AppDatabase from the application Context. Every get() builds a new database instance;
 * the binding is @Singleton, so the component calls it once and keeps that instance.
 */
public final class AppModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> appProvider;

  public AppModule_ProvideAppDatabaseFactory(Provider<Context> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public AppDatabase get() {
    return provideAppDatabase(appProvider.get());
  }

  public static AppModule_ProvideAppDatabaseFactory create(Provider<Context> appProvider) {
    return new AppModule_ProvideAppDatabaseFactory(appProvider);
  }

  /**
   * A null database from the module raises NullPointerException with the message below.
   */
  public static AppDatabase provideAppDatabase(Context app) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideAppDatabase(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
