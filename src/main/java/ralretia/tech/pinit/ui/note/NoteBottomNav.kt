/*
 * Wires up the note screen's two bottom bars as extension functions on NoteFragment. The main bar
 * adds checkable lines, opens an image chooser, or leaves for the drawing and recording screens.
 * The text-style bar toggles bold, underline, italic and alignment. initBottomNav must run once
 * the fragment's view exists, because every function finds its views through requireView(). It
 * installs both listeners and starts a polling coroutine kept in the fragment's job, which
 * navRecordFragment and navDrawFragment cancel before navigating. showBottomNavText swaps the bars
 * with YoYo slide animations, and the icon functions read fragment state such as isBold or
 * currentDocument to choose drawables.
 */
package ralretia.tech.pinit.ui.note

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onegravity.rteditor.RTEditText
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

internal fun NoteFragment.initBottomNav() {
    // The main bar starts GONE. showBottomNavText(false) only brings the bar back from INVISIBLE,
    // so it cannot reveal the bar from this state.
    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility = View.GONE
    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
        .setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.check_list -> {
                    // Marks the note as edited before the checkable line is added.
                    trackingIsEdited = true
                    addCheckableLine()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.choose_image -> {
                    // The keyboard is hidden before the chooser slides up. Opening the chooser
                    // does not set trackingIsEdited by itself.
                    stateChangeListener.showKeyboard(false)
                    showImageChooser(true)
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.draw -> {
                    trackingIsEdited = true
                    navDrawFragment()

                    return@setOnNavigationItemSelectedListener true
                }

                R.id.record -> {
                    trackingIsEdited = true
                    // Unlike drawing, recording also sets shouldSaveNote. It passes false, so the
                    // record screen receives CREATING_NEW_NOTE as false.
                    shouldSaveNote = true
                    navRecordFragment(false)
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.text_style -> {
                    // Swaps to the text-style bar. The poller enables this item only while an
                    // RTEditText has focus.
                    showBottomNavText(true)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            return@setOnNavigationItemSelectedListener false
        }

    // Both listeners are installed before the poller starts, so the poller only ever changes icons
    // on a bar that is already wired.
    initBottomNavTextStyle()
    updateUIBottomNav()
}

// Polls the focused view every 250 ms and switches the text style item on or off
private fun NoteFragment.updateUIBottomNav() {
    // Each call replaces the job field with a new Job. Cancelling it ends this loop: the cancelled
    // delay throws, the catch below logs the exception, and the while condition then fails.
    job = Job()
    // The checks run on an IO thread. Only the icon and enabled changes are switched to the main
    // thread through withContext.
    CoroutineScope(Dispatchers.IO + job).launch {
        while (job.isActive) {
            try {
                delay(250)
                // Once the fragment is detached, context is null, so the body is skipped and the
                // loop keeps waiting until the job is cancelled.
                context?.apply {
                    if (activity?.currentFocus is RTEditText) {
                        if (requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                0
                            ).icon != ContextCompat.getDrawable(this, R.drawable.ic_text_style_bold)
                        ) {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                    0
                                ).setIcon(R.drawable.ic_text_style_bold)

                                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                    0
                                ).isEnabled = true
                            }
                        }
                    } else {
                        // Any focus that is not an RTEditText, including no focus at all, shows
                        // the plain icon and disables item 0.
                        if (requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                0
                            ).icon != ContextCompat.getDrawable(this, R.drawable.ic_text_style)
                        ) {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                    0
                                ).setIcon(R.drawable.ic_text_style)

                                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(
                                    0
                                ).isEnabled = false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception is logged and the loop goes on, for example requireView() failing
                // after the view is destroyed.
                Log.e(TAG, "updateUIBottomNav, $e")
            }
        }
    }
}


internal fun NoteFragment.initBottomNavTextStyle() {
    // Clearing the tint list keeps each drawable's own colours, so the selected and plain icon
    // variants look different.
    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text)
        ?.itemIconTintList = null

    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text)
        ?.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.text_bold -> {
                    toggleTextBold()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.text_underline -> {
                    toggleTextUnderline()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.text_italic -> {
                    toggleTextItalic()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.text_align -> {
                    toggleTextAlign()
                    return@setOnNavigationItemSelectedListener true
                }
            }
            return@setOnNavigationItemSelectedListener false
        }

    // The back arrow swaps from the text-style bar back to the main bar.
    requireView().findViewById<ImageView>(R.id.ivBackText).setPreventDoubleClickScaleView(300) {
        showBottomNavText(false)
    }
}

internal fun NoteFragment.updateAlignIconBottomNavText() {
    // Only an RTEditText focus or no focus changes the align icon. Focus on any other kind of view
    // leaves the icon unchanged.
    when (activity?.currentFocus) {
        is RTEditText -> {
            // editorDoc takes its alignment from currentDocument, and editor takes it from
            // currentCheckableLine. A view has one id, so at most one of the two branches runs.
            if (activity?.currentFocus?.id == owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.editorDoc) {
                if (currentDocument?.align != null) {
                    // The stored alignment also becomes currentTextAlign. For example,
                    // "ALIGN_CENTER" gives the centre icon, while any string other than right or
                    // center falls through to the left icon.
                    currentTextAlign = currentDocument?.align!!
                    when (currentTextAlign) {
                        "ALIGN_RIGHT" -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_right)
                        }

                        "ALIGN_CENTER" -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_center)
                        }

                        else -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_left)
                        }
                    }


                } else {
                    // With no stored alignment the icon resets to left, and currentTextAlign keeps
                    // its previous value.
                    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                        0
                    ).setIcon(R.drawable.ic_format_align_left)
                }
            }
            if (activity?.currentFocus?.id == owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.editor) {
                if (currentCheckableLine?.align != null) {
                    // Same mapping as the document branch, but it reads the alignment of the
                    // checkable line that has focus.
                    currentTextAlign = currentCheckableLine?.align!!
                    when (currentTextAlign) {
                        "ALIGN_RIGHT" -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_right)
                        }

                        "ALIGN_CENTER" -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_center)
                        }

                        else -> {
                            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                                0
                            ).setIcon(R.drawable.ic_format_align_left)
                        }
                    }
                } else {
                    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(
                        0
                    ).setIcon(R.drawable.ic_format_align_left)
                }
            }

        }

        // With nothing focused, the icon falls back to left alignment.
        null -> {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(0)
                .setIcon(R.drawable.ic_format_align_left)

        }
    }
}

internal fun NoteFragment.updateStyleIconBottomNavText() {
    // The guard skips every update when the layout has no text-style bar. Items 1, 2 and 3 are
    // bold, underline and italic, while item 0 holds the alignment icon.
    if (requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text) != null) {
        if (isBold) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1)
                .setIcon(R.drawable.ic_format_bold_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(1)
                .setIcon(R.drawable.ic_format_bold)
        }

        if (isUnderline) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2)
                .setIcon(R.drawable.ic_format_underline_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(2)
                .setIcon(R.drawable.ic_format_underline)
        }

        if (isItalic) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3)
                .setIcon(R.drawable.ic_format_italic_selected)
        } else {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav_text).menu.getItem(3)
                .setIcon(R.drawable.ic_format_italic)
        }
    }
}

/**
 * Blur is switched on or off before the visibility check, so the blur state follows isShow even
 * when the container is already in the requested state.
 */
internal fun NoteFragment.showImageChooser(isShow: Boolean) {
    if (isShow) {
        requireView()
            .findViewById<BlurView>(R.id.blurSub4)
            .setBlurEnabled(true)
        if (requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer).visibility == View.VISIBLE) {
            return
        }
        // The container is made visible before the slide-in starts, so the animation can be seen.
        requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer).visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInUp)
            .duration(500)
            .playOn(requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer))

        // The mask appears together with the chooser and is hidden again in the hide branch.
        requireView().findViewById<View>(R.id.maskImage).show(true)
    } else {
        requireView()
            .findViewById<BlurView>(R.id.blurSub4)
            .setBlurEnabled(false)
        if (requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer).visibility == View.GONE) {
            return
        }
        // The container is set to GONE only when the slide-out finishes, so the animation stays
        // visible. The mask is hidden at once. The view is gone by then when the note was left.
        YoYo.with(Techniques.SlideOutDown)
            .duration(500)
            .onEnd {
                view?.findViewById<ConstraintLayout>(R.id.imageChooserContainer)?.visibility = View.GONE
            }
            .playOn(requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer))
        requireView().findViewById<View>(R.id.maskImage).show(false)
    }
}

/**
 * Showing slides the style container in from the right and makes the main bar INVISIBLE. Hiding
 * acts only when the main bar is INVISIBLE, so a bar made GONE elsewhere stays hidden and the
 * style container stays as it is.
 */
internal fun NoteFragment.showBottomNavText(isShow: Boolean) {
    if (isShow) {
        if (requireView().findViewById<LinearLayout>(R.id.textStyleContainer).visibility == View.VISIBLE) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.textStyleContainer).visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInRight)
            .duration(500)
            .playOn(requireView().findViewById<LinearLayout>(R.id.textStyleContainer))
        // INVISIBLE rather than GONE is the marker that the hide branch checks before it restores
        // the main bar.
        requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility = View.INVISIBLE

    } else {
        if (requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility != View.GONE && requireView().findViewById<BottomNavigationView>(
                R.id.bottom_nav
            ).visibility != View.VISIBLE
        ) {
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInLeft)
                .duration(500)
                .playOn(requireView().findViewById<BottomNavigationView>(R.id.bottom_nav))
            requireView().findViewById<LinearLayout>(R.id.textStyleContainer).visibility = View.GONE
        }

    }
}

/**
 * Both bars become GONE, so a later showBottomNavText(false) leaves them hidden.
 */
internal fun NoteFragment.hideAllBottomNav() {
    requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility = View.GONE
    requireView().findViewById<LinearLayout>(R.id.textStyleContainer).visibility = View.GONE
}

internal fun NoteFragment.navRecordFragment(isCreatingNewNote: Boolean) {
    // The keyboard is hidden even if the permission check below fails.
    stateChangeListener.showKeyboard(false)
    // Only when requestRecordAudioPermission() returns true does this stop the poller, stop
    // playback and navigate.
    if (requestRecordAudioPermission()) {
        job.cancel()
        stopPlaying()
        val data = Bundle().apply {
            putInt("CURRENT_PRIORITY", currentPriority)
            // For example, with currentPriority 3 and maxPriority() 3, IS_MAX_PRIORITY is true.
            putBoolean("IS_MAX_PRIORITY", currentPriority == maxPriority())
            putBoolean("CREATING_NEW_NOTE", isCreatingNewNote)
        }
        // Navigating only from noteFragment keeps a repeated tap from running this action from
        // another destination, where the Navigation component would throw an
        // IllegalArgumentException.
        if (navController.currentDestination?.id == R.id.noteFragment) {
            navController.navigate(
                R.id.action_noteFragment_to_recordFragment, data
            )
        }
    }
}

internal fun NoteFragment.navDrawFragment() {
    // Checks the neighbouring priorities. For example, currentPriority 5 checks 4 and 6, and the
    // result for 4 wins when both are non-null.
    val previousPriority = currentPriority - 1
    val previousImagePath = validateAddImage(previousPriority)
    val nextPriority = currentPriority + 1
    val nextPriorityPath = validateAddImage(nextPriority)
    // Unlike recording, drawing has no permission check. The poller and playback are stopped
    // before leaving.
    job.cancel()
    stopPlaying()
    stateChangeListener.showKeyboard(false)
    val data = Bundle().apply {
        // When neither neighbour yields a value, the bundle has no ADD flag and no
        // IMAGE_CONTAINER, only the priority fields.
        when {
            previousImagePath != null -> {
                putBoolean("ADD_PREVIOUS", true)
                putParcelable("IMAGE_CONTAINER", previousImagePath)
            }

            nextPriorityPath != null -> {
                putBoolean("ADD_NEXT", true)
                putParcelable("IMAGE_CONTAINER", nextPriorityPath)
            }
        }

        putInt("CURRENT_PRIORITY", currentPriority)
        putBoolean(
            "IS_MAX_PRIORITY", currentPriority == maxPriority()
        )
    }
    // The same destination check as in navRecordFragment guards against navigating twice.
    if (navController.currentDestination?.id == R.id.noteFragment) {
        navController.navigate(
            R.id.action_noteFragment_to_drawNoteFragment, data
        )
    }
}
