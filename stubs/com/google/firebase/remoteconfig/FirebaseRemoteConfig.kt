// Stand-in for Firebase Remote Config (firebase-config, not served): fetches nothing, so every
// value read is the default and the code's own defaults stand.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig internal constructor() {
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
    }

    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(IllegalStateException("Remote config is not available in this build"))

    fun getLong(key: String): Long = 0L

    fun getString(key: String): String = ""
}
