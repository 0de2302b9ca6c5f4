/*
 * Gives an existing FullImageFragment its Glide RequestManager. injectMembers takes one from the
 * provider and stores it through injectGlide, which can also be called with a manager already in
 * hand.
 */
package ralretia.tech.pinit.ui.note;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FullImageFragment_MembersInjector implements MembersInjector<FullImageFragment> {
  private final Provider<RequestManager> glideProvider;

  public FullImageFragment_MembersInjector(Provider<RequestManager> glideProvider) {
    this.glideProvider = glideProvider;
  }

  public static MembersInjector<FullImageFragment> create(
      Provider<RequestManager> glideProvider) {
    return new FullImageFragment_MembersInjector(glideProvider);
  }

  @Override
  public void injectMembers(FullImageFragment instance) {
    injectGlide(instance, glideProvider.get());
  }

  public static void injectGlide(FullImageFragment instance, RequestManager glide) {
    // Stored without a null check, and the field must be reachable from this package.
    instance.glide = glide;
  }
}
