/*
 * Builds NoteRepository instances for Dagger. The constructor keeps six providers. Each get call
 * asks every provider for a value and passes the six results to newInstance, which calls the
 * NoteRepository constructor. create takes the same arguments in the same order as the
 * constructor. newInstance lets a caller that already holds the six dependencies build a
 * repository without providers.
 */
package ralretia.tech.pinit.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralretia.tech.pinit.SessionManager;
import ralretia.tech.pinit.api.ApiService;
import ralretia.tech.pinit.models.mapper.LabelCacheMapper;
import ralretia.tech.pinit.models.mapper.NoteCacheMapper;
import ralretia.tech.pinit.persistence.LabelDao;
import ralretia.tech.pinit.persistence.NoteDao;

/**
 * Every field is final and set once in the constructor, so a factory keeps the same providers for
 * its whole life.
 */
public final class NoteRepository_Factory implements Factory<NoteRepository> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<NoteDao> noteDaoProvider;

  private final Provider<LabelDao> labelDaoProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<NoteCacheMapper> noteMapperProvider;

  private final Provider<LabelCacheMapper> labelMapperProvider;

  public NoteRepository_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<NoteDao> noteDaoProvider, Provider<LabelDao> labelDaoProvider,
      Provider<ApiService> apiServiceProvider, Provider<NoteCacheMapper> noteMapperProvider,
      Provider<LabelCacheMapper> labelMapperProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.noteDaoProvider = noteDaoProvider;
    this.labelDaoProvider = labelDaoProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.noteMapperProvider = noteMapperProvider;
    this.labelMapperProvider = labelMapperProvider;
  }

  @Override
  public NoteRepository get() {
    // Java evaluates arguments left to right, so the providers are queried in this order: session
    // manager, note DAO, label DAO, API service, note mapper, label mapper. Each call builds a new
    // repository, but whether its dependencies are shared depends on what each provider returns.
    return newInstance(sessionManagerProvider.get(), noteDaoProvider.get(), labelDaoProvider.get(), apiServiceProvider.get(), noteMapperProvider.get(), labelMapperProvider.get());
  }

  public static NoteRepository_Factory create(
      Provider<SessionManager> sessionManagerProvider, Provider<NoteDao> noteDaoProvider,
      Provider<LabelDao> labelDaoProvider, Provider<ApiService> apiServiceProvider,
      Provider<NoteCacheMapper> noteMapperProvider,
      Provider<LabelCacheMapper> labelMapperProvider) {
    return new NoteRepository_Factory(sessionManagerProvider, noteDaoProvider, labelDaoProvider, apiServiceProvider, noteMapperProvider, labelMapperProvider);
  }

  /**
   * No null checks are made here, so any argument reaches the NoteRepository constructor exactly
   * as given.
   */
  public static NoteRepository newInstance(SessionManager sessionManager, NoteDao noteDao,
      LabelDao labelDao, ApiService apiService, NoteCacheMapper noteMapper,
      LabelCacheMapper labelMapper) {
    return new NoteRepository(sessionManager, noteDao, labelDao, apiService, noteMapper, labelMapper);
  }
}
