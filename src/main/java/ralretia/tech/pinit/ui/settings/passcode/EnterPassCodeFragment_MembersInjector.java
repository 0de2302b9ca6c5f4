/*
 * Supplies an EnterPassCodeFragment with only a SharedPreferences, read from a Dagger provider
 * when injectMembers is called. This fragment gets no Editor field from this injector.
 */
package ralretia.tech.pinit.ui.settings.passcode;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnterPassCodeFragment_MembersInjector implements MembersInjector<EnterPassCodeFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public EnterPassCodeFragment_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<EnterPassCodeFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new EnterPassCodeFragment_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(EnterPassCodeFragment instance) {
    // One provider lookup per call; the returned instance is stored as is, with no null check.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(EnterPassCodeFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
