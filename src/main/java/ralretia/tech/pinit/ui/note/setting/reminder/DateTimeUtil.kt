/*
 * Converts between zero-based month indexes and the month names held in string resources, in both
 * directions. Both functions resolve strings through the Fragment, so it must be attached to a
 * context or getString throws IllegalStateException.
 */
package ralretia.tech.pinit.ui.note.setting.reminder

import androidx.fragment.app.Fragment

import ralretia.tech.pinit.R

fun Fragment.getMonth(month: Int): String {
    val stringMonth = arrayOf(
        R.string.month_1,
        R.string.month_2,
        R.string.month_3,
        R.string.month_4,
        R.string.month_5,
        R.string.month_6,
        R.string.month_7,
        R.string.month_8,
        R.string.month_9,
        R.string.month_10,
        R.string.month_11,
        R.string.month_12
    )
    // The index must be in 0..11: 0 gives month_1's text, and 12 throws
    // ArrayIndexOutOfBoundsException.
    return getString(stringMonth[month])
}

fun Fragment.getMonthNumber(month: String): Int {
    // Matches against the current locale's text, so an unrecognized string falls back to 0, which
    // cannot be told apart from month_1.
    return when (month) {
        getString(R.string.month_1) -> 0
        getString(R.string.month_2) -> 1
        getString(R.string.month_3) -> 2
        getString(R.string.month_4) -> 3
        getString(R.string.month_5) -> 4
        getString(R.string.month_6) -> 5
        getString(R.string.month_7) -> 6
        getString(R.string.month_8) -> 7
        getString(R.string.month_9) -> 8
        getString(R.string.month_10) -> 9
        getString(R.string.month_11) -> 10
        getString(R.string.month_12) -> 11
        else -> 0
    }
}
