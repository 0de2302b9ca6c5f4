// Stand-in for firebase-config-ktx (not served): Firebase.remoteConfig and remoteConfigSettings {}
// over the remote config stand-in.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

private val remoteConfigInstance = FirebaseRemoteConfig()

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = remoteConfigInstance

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
