package ralretia.tech.pinit

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class BaseApplication : Hilt_BaseApplication()
