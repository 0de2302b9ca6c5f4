/*
 * A settings screen with four check toggles backed by the SHOW_LABEL, SHOW_NOTE_TYPE, SHOW_PICTURE
 * and SHOW_SMALL_TITLE preferences. On opening, each icon is marked filled when its Constants flag
 * is true. A tap writes the negated flag through the injected SharedPreferences editor, flips the
 * matching Constants flag so it equals what was stored, swaps the check icon and logs a
 * "Setting_Noteview" event through MainActivity. The back arrow pops the navigation stack, and
 * both swipe directions are disabled.
 */
package ralretia.tech.pinit.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.BaseFragment
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

/**
 * Hilt generates Hilt_NoteViewFragment on top of BaseFragment and injects editor when the fragment
 * attaches, so editor is ready by onViewCreated.
 */
@AndroidEntryPoint(BaseFragment::class)
class NoteViewFragment : Hilt_NoteViewFragment(R.layout.fragment_note_view) {

    /**
     * One Bundle is created per view and shared by every click handler; keys put by earlier clicks
     * stay in it, so each logged event carries all the choices made so far on this screen.
     */
    lateinit var bundle: Bundle

    @Inject
    lateinit var editor: SharedPreferences.Editor

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bundle = Bundle()
        // Logs a back event with the shared bundle after popping the stack.
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300L) {
            findNavController().popBackStack()
            bundle.putString("Back Clicked","back")
            MainActivity.logEvent("Setting_Noteview",bundle)
        }

        // Records a screen view each time the view is created.
        MainActivity.logEventScreen("Setting_Noteview")

        // Only a true flag changes the icon here; a false flag keeps the icon the layout supplies.
        if (Constants.showLabel) {
            requireView().findViewById<ImageView>(R.id.ivShowLabel)
                .setImageResource(R.drawable.ic_check_filled)
        }

        if (Constants.showNoteType) {
            requireView().findViewById<ImageView>(R.id.ivShowNoteType)
                .setImageResource(R.drawable.ic_check_filled)
        }

        if (Constants.showPicture) {
            requireView().findViewById<ImageView>(R.id.ivShowPic)
                .setImageResource(R.drawable.ic_check_filled)
        }

        if (Constants.showSmallTitle) {
            requireView().findViewById<ImageView>(R.id.ivShowSmallTitle)
                .setImageResource(R.drawable.ic_check_filled)
        }

        requireView().findViewById<ImageView>(R.id.ivShowLabel).setPreventDoubleClickScaleView(500L) {
            // Stores the negated flag before flipping Constants, so the saved preference and the
            // in-memory flag end up equal; apply writes in the background.
            editor.putBoolean("SHOW_LABEL", !Constants.showLabel).apply()
            Constants.showLabel = !Constants.showLabel
            // For example, if showLabel was true, false is stored, the flag flips to false,
            // ic_checked_empty is shown and "Show Label" is logged as "no".
            if (Constants.showLabel) {
                bundle.putString("Show Label","yes")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowLabel)
                    .setImageResource(R.drawable.ic_check_filled)
            } else {
                bundle.putString("Show Label","no")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowLabel)
                    .setImageResource(R.drawable.ic_checked_empty)
            }
        }

        // Uses the same toggle pattern for the picture flag under SHOW_PICTURE.
        requireView().findViewById<ImageView>(R.id.ivShowPic).setPreventDoubleClickScaleView(500L) {
            editor.putBoolean("SHOW_PICTURE", !Constants.showPicture).apply()
            Constants.showPicture = !Constants.showPicture
            if (Constants.showPicture) {
                bundle.putString("Show picture","yes")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowPic)
                    .setImageResource(R.drawable.ic_check_filled)
            } else {
                bundle.putString("Show picture","no")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowPic)
                    .setImageResource(R.drawable.ic_checked_empty)
            }
        }

        // Uses the same toggle pattern for the small-title flag under SHOW_SMALL_TITLE.
        requireView().findViewById<ImageView>(R.id.ivShowSmallTitle).setPreventDoubleClickScaleView(500L) {
            editor.putBoolean("SHOW_SMALL_TITLE", !Constants.showSmallTitle).apply()
            Constants.showSmallTitle = !Constants.showSmallTitle
            if (Constants.showSmallTitle) {
                bundle.putString("Show small tittle","yes")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowSmallTitle)
                    .setImageResource(R.drawable.ic_check_filled)
            } else {
                bundle.putString("Show small tittle","no")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowSmallTitle)
                    .setImageResource(R.drawable.ic_checked_empty)
            }
        }

        // Uses the same toggle pattern for the note-type flag under SHOW_NOTE_TYPE.
        requireView().findViewById<ImageView>(R.id.ivShowNoteType).setPreventDoubleClickScaleView(500L) {
            editor.putBoolean("SHOW_NOTE_TYPE", !Constants.showNoteType).apply()
            Constants.showNoteType = !Constants.showNoteType
            if (Constants.showNoteType) {
                bundle.putString("Show note type","yes")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowNoteType)
                    .setImageResource(R.drawable.ic_check_filled)
            } else {
                bundle.putString("Show note type","no")
                MainActivity.logEvent("Setting_Noteview",bundle)
                requireView().findViewById<ImageView>(R.id.ivShowNoteType)
                    .setImageResource(R.drawable.ic_checked_empty)
            }
        }

    }

    /**
     * Returns true for both disable hooks, and the matching swipe callbacks below are left empty.
     */
    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun onSwipeLeft() {

    }

    override fun onSwipeRight() {

    }
}
