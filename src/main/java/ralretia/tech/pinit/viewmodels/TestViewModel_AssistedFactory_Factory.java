/*
 * Produces TestViewModel_AssistedFactory objects from three providers fixed at construction. get
 * delegates to the static newInstance and passes the providers rather than their values, so no
 * repository, DAO or mapper is resolved until the assisted factory creates a view model. Each get
 * call builds a new assisted factory, and create is a static alternative to the constructor.
 */
package ralretia.tech.pinit.viewmodels;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralretia.tech.pinit.models.mapper.NoteCacheMapper;
import ralretia.tech.pinit.persistence.NoteDao;
import ralretia.tech.pinit.repositories.NoteRepository;

public final class TestViewModel_AssistedFactory_Factory implements Factory<TestViewModel_AssistedFactory> {
  private final Provider<NoteRepository> repositoryProvider;

  private final Provider<NoteDao> noteDaoProvider;

  private final Provider<NoteCacheMapper> noteMapperProvider;

  public TestViewModel_AssistedFactory_Factory(Provider<NoteRepository> repositoryProvider,
      Provider<NoteDao> noteDaoProvider, Provider<NoteCacheMapper> noteMapperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.noteDaoProvider = noteDaoProvider;
    this.noteMapperProvider = noteMapperProvider;
  }

  @Override
  public TestViewModel_AssistedFactory get() {
    // The providers are forwarded instead of their get() results, which keeps the dependency
    // lookup deferred.
    return newInstance(repositoryProvider, noteDaoProvider, noteMapperProvider);
  }

  public static TestViewModel_AssistedFactory_Factory create(
      Provider<NoteRepository> repositoryProvider, Provider<NoteDao> noteDaoProvider,
      Provider<NoteCacheMapper> noteMapperProvider) {
    return new TestViewModel_AssistedFactory_Factory(repositoryProvider, noteDaoProvider, noteMapperProvider);
  }

  public static TestViewModel_AssistedFactory newInstance(
      Provider<NoteRepository> repositoryProvider, Provider<NoteDao> noteDaoProvider,
      Provider<NoteCacheMapper> noteMapperProvider) {
    // No caching: every call returns a distinct factory that shares the same three providers.
    return new TestViewModel_AssistedFactory(repositoryProvider, noteDaoProvider, noteMapperProvider);
  }
}
