@file:JvmName("Note2GridHolderKt")

package ralretia.tech.pinit.adapters.holders

/**
 * Shared by every grid holder. At 0 the first selection always passes the 2-second check.
 */
var lastClickTime2Grid: Long = 0
