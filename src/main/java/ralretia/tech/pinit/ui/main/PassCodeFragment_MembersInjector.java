/*
 * Fills the single sharedPreferences field of an existing PassCodeFragment. On each call,
 * injectMembers asks the provider for a value and stores it through the static setter, which
 * callers can also use directly with preferences already in hand.
 */
package ralretia.tech.pinit.ui.main;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PassCodeFragment_MembersInjector implements MembersInjector<PassCodeFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PassCodeFragment_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<PassCodeFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PassCodeFragment_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(PassCodeFragment instance) {
    // A second call overwrites the field with whatever the provider returns at that time.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(PassCodeFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
