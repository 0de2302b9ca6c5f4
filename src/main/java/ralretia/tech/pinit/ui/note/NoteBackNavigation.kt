package ralretia.tech.pinit.ui.note

import androidx.navigation.fragment.findNavController
import com.adconfigonline.AdHolderCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.util.hideKeyboard

/**
 * Leaves the note screen: stops a playing clip and the toolbar loop, stores the note when something changed, then goes back.
 */
suspend fun runBackFragment(fragment: NoteFragment) = fragment.run {
    stopPlaying()
    // Ends the loop that updates the toolbar while the note is shown
    job.cancel()
    view?.hideKeyboard()
    if (shouldSaveNote && isNoteInitialized) {
        withContext(Dispatchers.IO) { saveNote() }
    }
    findNavController().popBackStack()
}

/**
 * Goes on with leaving the note once the back interstitial is closed or could not be shown.
 */
class NoteAdHolderCallback(private val fragment: NoteFragment) : AdHolderCallback {
    override fun onAdClose() {
        fragment.findNavController().popBackStack()
    }

    override fun onAdFailToLoad(messageError: String) {
        onAdClose()
    }
}
