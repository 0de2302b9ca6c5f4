/*
 * Supplies LabelDao by asking its provider for the AppDatabase and passing it to
 * AppModule.INSTANCE.provideLabelDao, throwing if that returns null.
 */
package ralretia.tech.pinit.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ralretia.tech.pinit.persistence.AppDatabase;
import ralretia.tech.pinit.persistence.LabelDao;

public final class AppModule_ProvideLabelDaoFactory implements Factory<LabelDao> {
  /**
   * Read on each get(); whether every DAO comes from one database instance depends on this
   * provider's scope.
   */
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideLabelDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LabelDao get() {
    return provideLabelDao(dbProvider.get());
  }

  public static AppModule_ProvideLabelDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideLabelDaoFactory(dbProvider);
  }

  /**
   * Usable with a database already in hand; a null DAO from the module raises NullPointerException
   * rather than reaching callers.
   */
  public static LabelDao provideLabelDao(AppDatabase db) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideLabelDao(db),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
