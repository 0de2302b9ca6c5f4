/*
 * Supplies CommonViewModel_AssistedFactory objects: create returns one shared instance of this
 * class kept in a holder class, while get and newInstance build a fresh assisted factory on each
 * call.
 */
package ralretia.tech.pinit.viewmodels;

import dagger.internal.Factory;

public final class CommonViewModel_AssistedFactory_Factory implements Factory<CommonViewModel_AssistedFactory> {
  @Override
  public CommonViewModel_AssistedFactory get() {
    return newInstance();
  }

  public static CommonViewModel_AssistedFactory_Factory create() {
    // The holder class is initialised on first access, so the shared instance is built only when
    // create first runs.
    return InstanceHolder.INSTANCE;
  }

  public static CommonViewModel_AssistedFactory newInstance() {
    // No caching: each call yields a distinct object.
    return new CommonViewModel_AssistedFactory();
  }

  private static final class InstanceHolder {
    private static final CommonViewModel_AssistedFactory_Factory INSTANCE = new CommonViewModel_AssistedFactory_Factory();
  }
}
