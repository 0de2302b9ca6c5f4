package ralretia.tech.pinit.ui

/**
 * Request codes sent with permission requests and matched in the result callback.
 */
const val PERMISSION_READ_WRITE_EXTERNAL_STORAGE = 16

const val PERMISSION_CAMERA = 4

const val PERMISSION_RECORD_AUDIO = 98

const val PERMISSION_SCREEN_SHOT = 98
