/*
 * Injects a SharedPreferences and an ApiService into a ForgotPassCodeFragment. Both providers are
 * kept from construction or create, and each injectMembers call asks each provider for one value
 * and writes it straight into the fragment's field.
 */
package ralretia.tech.pinit.ui.settings.passcode;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralretia.tech.pinit.api.ApiService;

public final class ForgotPassCodeFragment_MembersInjector implements MembersInjector<ForgotPassCodeFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ApiService> apiServiceProvider;

  public ForgotPassCodeFragment_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiService> apiServiceProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ForgotPassCodeFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiService> apiServiceProvider) {
    return new ForgotPassCodeFragment_MembersInjector(sharedPreferencesProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ForgotPassCodeFragment instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    // The ApiService is fetched after the preferences, so a failure in the first get() leaves
    // apiService unset.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectSharedPreferences(ForgotPassCodeFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * The field write needs apiService to be accessible in this package and replaces any earlier
   * value.
   */
  public static void injectApiService(ForgotPassCodeFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
