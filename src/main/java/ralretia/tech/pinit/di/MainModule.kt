/*
 * Declares an empty Hilt module in the activity component, adding no bindings.
 */
package ralretia.tech.pinit.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@Module
@InstallIn(ActivityComponent::class)
class MainModule {
}
