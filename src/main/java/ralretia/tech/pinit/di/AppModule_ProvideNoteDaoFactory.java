/*
 * get() asks dbProvider for a database on each call and passes it to the static provideNoteDao,
 * which can also be called directly. A null DAO from AppModule raises NullPointerException with
 * the message shown.
 */
package ralretia.tech.pinit.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ralretia.tech.pinit.persistence.AppDatabase;
import ralretia.tech.pinit.persistence.NoteDao;

/**
 * Takes its NoteDao from whatever AppDatabase the provider supplies. The DAO follows that
 * database's lifetime.
 */
public final class AppModule_ProvideNoteDaoFactory implements Factory<NoteDao> {
  private final Provider<AppDatabase> dbProvider;

  /**
   * The provider is kept but not called, so no database is asked for until get() runs.
   */
  public AppModule_ProvideNoteDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public NoteDao get() {
    return provideNoteDao(dbProvider.get());
  }

  public static AppModule_ProvideNoteDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideNoteDaoFactory(dbProvider);
  }

  public static NoteDao provideNoteDao(AppDatabase db) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideNoteDao(db),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
