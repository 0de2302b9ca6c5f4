/*
 * Fills the injectable fields of a SplashFragment from seven providers held by one injector. The
 * constructor or create captures the providers; injectMembers then calls get() on each in a fixed
 * order and hands each value to a static setter that assigns the field directly. The static
 * setters need no injector, so a caller can set a single field on its own. Because fields are
 * assigned from outside the class, they must be visible to this package and cannot be private.
 */
package ralretia.tech.pinit.ui.splash;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralretia.tech.pinit.models.mapper.LabelCacheMapper;
import ralretia.tech.pinit.models.mapper.NoteCacheMapper;
import ralretia.tech.pinit.persistence.LabelDao;
import ralretia.tech.pinit.persistence.NoteDao;

public final class SplashFragment_MembersInjector implements MembersInjector<SplashFragment> {
  /**
   * Providers are stored rather than values, so every injectMembers call asks each provider again;
   * whether two fragments share an object depends on the provider's scope.
   */
  private final Provider<RequestManager> glideProvider;

  private final Provider<NoteDao> noteDaoProvider;

  private final Provider<LabelDao> labelDaoProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * The editor is supplied by its own provider; nothing here ties it to the sharedPreferences
   * instance injected alongside it.
   */
  private final Provider<Editor> editorProvider;

  private final Provider<LabelCacheMapper> labelCacheMapperProvider;

  private final Provider<NoteCacheMapper> noteCacheMapperProvider;

  public SplashFragment_MembersInjector(Provider<RequestManager> glideProvider,
      Provider<NoteDao> noteDaoProvider, Provider<LabelDao> labelDaoProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Editor> editorProvider,
      Provider<LabelCacheMapper> labelCacheMapperProvider,
      Provider<NoteCacheMapper> noteCacheMapperProvider) {
    this.glideProvider = glideProvider;
    this.noteDaoProvider = noteDaoProvider;
    this.labelDaoProvider = labelDaoProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.editorProvider = editorProvider;
    this.labelCacheMapperProvider = labelCacheMapperProvider;
    this.noteCacheMapperProvider = noteCacheMapperProvider;
  }

  /**
   * Static equivalent of the constructor that returns the interface type, so callers depend only
   * on MembersInjector.
   */
  public static MembersInjector<SplashFragment> create(Provider<RequestManager> glideProvider,
      Provider<NoteDao> noteDaoProvider, Provider<LabelDao> labelDaoProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Editor> editorProvider,
      Provider<LabelCacheMapper> labelCacheMapperProvider,
      Provider<NoteCacheMapper> noteCacheMapperProvider) {
    return new SplashFragment_MembersInjector(glideProvider, noteDaoProvider, labelDaoProvider, sharedPreferencesProvider, editorProvider, labelCacheMapperProvider, noteCacheMapperProvider);
  }

  @Override
  public void injectMembers(SplashFragment instance) {
    // Each get() runs just before its assignment; if a provider throws, fields assigned earlier in
    // this sequence stay set and the later ones stay unset.
    injectGlide(instance, glideProvider.get());
    injectNoteDao(instance, noteDaoProvider.get());
    injectLabelDao(instance, labelDaoProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectEditor(instance, editorProvider.get());
    injectLabelCacheMapper(instance, labelCacheMapperProvider.get());
    injectNoteCacheMapper(instance, noteCacheMapperProvider.get());
  }

  /**
   * Overwrites any existing value without a check, and a null argument is stored as is.
   */
  public static void injectGlide(SplashFragment instance, RequestManager glide) {
    instance.glide = glide;
  }

  public static void injectNoteDao(SplashFragment instance, NoteDao noteDao) {
    instance.noteDao = noteDao;
  }

  public static void injectLabelDao(SplashFragment instance, LabelDao labelDao) {
    instance.labelDao = labelDao;
  }

  public static void injectSharedPreferences(SplashFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectEditor(SplashFragment instance, Editor editor) {
    instance.editor = editor;
  }

  public static void injectLabelCacheMapper(SplashFragment instance,
      LabelCacheMapper labelCacheMapper) {
    instance.labelCacheMapper = labelCacheMapper;
  }

  public static void injectNoteCacheMapper(SplashFragment instance,
      NoteCacheMapper noteCacheMapper) {
    instance.noteCacheMapper = noteCacheMapper;
  }
}
