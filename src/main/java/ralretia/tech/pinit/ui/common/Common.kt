/*
 * Holds two string constants shared across the UI package.
 */
package ralretia.tech.pinit.ui.common

object Common {
    const val NATIVE_MAIN = "NATIVEMAIN"
    const val NATIVE_MAIN2 = "NATIVEMAIN2"
}
