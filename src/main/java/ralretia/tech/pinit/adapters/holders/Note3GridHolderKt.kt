@file:JvmName("Note3GridHolderKt")

package ralretia.tech.pinit.adapters.holders

/**
 * Shared by every 3-grid holder in the process. Starting at 0 lets the first tap pass the 2000 ms
 * check.
 */
var lastClickTime3Grid = 0L
