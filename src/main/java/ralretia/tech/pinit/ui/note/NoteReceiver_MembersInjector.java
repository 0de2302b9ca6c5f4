/*
 * Gives an existing NoteReceiver its NoteDao. On each call, injectMembers takes one from the
 * provider and stores it through injectNoteDao, which can also be called directly with a DAO.
 */
package ralretia.tech.pinit.ui.note;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralretia.tech.pinit.persistence.NoteDao;

public final class NoteReceiver_MembersInjector implements MembersInjector<NoteReceiver> {
  private final Provider<NoteDao> noteDaoProvider;

  public NoteReceiver_MembersInjector(Provider<NoteDao> noteDaoProvider) {
    this.noteDaoProvider = noteDaoProvider;
  }

  public static MembersInjector<NoteReceiver> create(Provider<NoteDao> noteDaoProvider) {
    return new NoteReceiver_MembersInjector(noteDaoProvider);
  }

  @Override
  public void injectMembers(NoteReceiver instance) {
    injectNoteDao(instance, noteDaoProvider.get());
  }

  public static void injectNoteDao(NoteReceiver instance, NoteDao noteDao) {
    // Written straight into the field, so noteDao must be visible from this package. A null DAO is
    // stored as is.
    instance.noteDao = noteDao;
  }
}
