/*
 * Creates MainViewModel instances that combine a SavedStateHandle passed in at creation with a
 * note repository, note DAO and note mapper from injected providers. The providers are stored once
 * and queried on every create call.
 */
package ralretia.tech.pinit.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

import ralretia.tech.pinit.models.mapper.NoteCacheMapper;
import ralretia.tech.pinit.persistence.NoteDao;
import ralretia.tech.pinit.repositories.NoteRepository;

public final class MainViewModel_AssistedFactory implements ViewModelAssistedFactory<MainViewModel> {
  /**
   * Kept as providers so each view model obtains its dependencies when it is created, not when
   * this factory is built.
   */
  private final Provider<NoteRepository> repository;

  private final Provider<NoteDao> noteDao;

  private final Provider<NoteCacheMapper> noteMapper;

  @Inject
  MainViewModel_AssistedFactory(Provider<NoteRepository> repository, Provider<NoteDao> noteDao,
      Provider<NoteCacheMapper> noteMapper) {
    this.repository = repository;
    this.noteDao = noteDao;
    this.noteMapper = noteMapper;
  }

  @Override
  public MainViewModel create(SavedStateHandle handle) {
    // The argument order follows MainViewModel's constructor: handle first, then repository, DAO
    // and mapper.
    return new MainViewModel(handle, repository.get(), noteDao.get(), noteMapper.get());
  }
}
