/*
 * Extension functions on NoteFragment that change the rich-text style of the focused RTEditText
 * and keep the matching icons in the bottom_nav_text menu in step. They share the fragment's
 * isBold, isUnderline, isItalic and currentTextAlign fields. Menu item 0 is alignment, 1 is bold,
 * 2 is underline and 3 is italic. Each toggle updates its field first, then swaps the icon, then
 * applies the effect. toggleAllTextStyle applies the stored fields without changing them.
 */
package ralretia.tech.pinit.ui.note

import android.text.Layout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onegravity.rteditor.RTEditText
import com.onegravity.rteditor.effects.Effects
import ralretia.tech.pinit.R

// Cycles the alignment left -> center -> right -> left.
fun NoteFragment.toggleTextAlign() {
    val currentFocus = activity?.currentFocus
    // Unless the focused view is an RTEditText, nothing happens: no field changes and no icon
    // swaps, so the fields only move when an editor receives the effect.
    if (currentFocus != null && currentFocus is RTEditText) {
        // A value other than these three strings matches no branch, so the alignment and icon stay
        // as they are, yet the unchanged string is still copied out below.
        when (currentTextAlign) {
            "ALIGN_CENTER" -> {
                currentTextAlign = "ALIGN_RIGHT"
                // ALIGN_OPPOSITE is used for right and ALIGN_NORMAL for left, e.g. "ALIGN_RIGHT"
                // yields ALIGN_NORMAL and the left icon.
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_OPPOSITE)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_right)
            }
            "ALIGN_LEFT" -> {
                currentTextAlign = "ALIGN_CENTER"
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_CENTER)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_center)
            }
            "ALIGN_RIGHT" -> {
                currentTextAlign = "ALIGN_LEFT"
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_left)
            }
        }
        // The new alignment name is also stored on the current document and checkable line; the ?.
        // calls skip whichever of the two is null.
        currentDocument?.align = currentTextAlign
        currentCheckableLine?.align = currentTextAlign
    }
}

fun NoteFragment.toggleTextBold() {
    val currentFocus = activity?.currentFocus
    if (currentFocus != null && currentFocus is RTEditText) {
        // The flag flips before the icon and effect are chosen, so both follow the new value, e.g.
        // false becomes true, item 1 shows ic_format_bold_selected and BOLD is applied with true.
        isBold = !isBold
        if (isBold) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1).setIcon(R.drawable.ic_format_bold_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1).setIcon(R.drawable.ic_format_bold)
        }
        currentFocus.applyEffect(Effects.BOLD, isBold)
    }
}

fun NoteFragment.toggleTextUnderline() {
    val currentFocus = activity?.currentFocus
    if (currentFocus != null && currentFocus is RTEditText) {
        // Same pattern as bold, on menu item 2 with the UNDERLINE effect.
        isUnderline = !isUnderline
        if (isUnderline) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2).setIcon(
                R.drawable.ic_format_underline_selected
            )
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2).setIcon(R.drawable.ic_format_underline)
        }
        currentFocus.applyEffect(Effects.UNDERLINE, isUnderline)
    }
}

fun NoteFragment.toggleTextItalic() {
    val currentFocus = activity?.currentFocus
    if (currentFocus != null && currentFocus is RTEditText) {
        // Same pattern as bold, on menu item 3 with the ITALIC effect.
        isItalic = !isItalic
        if (isItalic) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3).setIcon(
                R.drawable.ic_format_italic_selected
            )
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3).setIcon(R.drawable.ic_format_italic)
        }
        currentFocus.applyEffect(Effects.ITALIC, isItalic)
    }
}
/**
 * Pushes the stored italic, underline, bold and alignment state, in that order, onto the focused
 * editor and its icons. No flag is flipped.
 */
fun NoteFragment.toggleAllTextStyle(){
    val currentFocus = activity?.currentFocus
    if (currentFocus != null && currentFocus is RTEditText) {
        if (isItalic) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3).setIcon(
                R.drawable.ic_format_italic_selected
            )
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3).setIcon(R.drawable.ic_format_italic)
        }
        currentFocus.applyEffect(Effects.ITALIC, isItalic)

        if (isUnderline) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2).setIcon(R.drawable.ic_format_underline_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2).setIcon(R.drawable.ic_format_underline)
        }
        currentFocus.applyEffect(Effects.UNDERLINE, isUnderline)

        if (isBold) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1).setIcon(R.drawable.ic_format_bold_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1).setIcon(R.drawable.ic_format_bold)
        }
        currentFocus.applyEffect(Effects.BOLD, isBold)

        // Unlike toggleTextAlign, this keeps currentTextAlign and leaves currentDocument and
        // currentCheckableLine untouched. It uses the same mapping, e.g. "ALIGN_CENTER" gives
        // Layout.Alignment.ALIGN_CENTER and the center icon.
        when (currentTextAlign) {
            "ALIGN_CENTER" -> {
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_CENTER)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_center)
            }
            "ALIGN_LEFT" -> {
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_left)
            }
            "ALIGN_RIGHT" -> {
                currentFocus.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_OPPOSITE)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0).setIcon(R.drawable.ic_format_align_right)
            }
        }
    }
}
