/*
 * Shows the list of notes and moves the user from it into note editing. onViewCreated calls the
 * setup helpers, then observes MainViewModel: results from dataState are passed to setNotes, and
 * notes in viewState drive the empty-private-folder label and updateLastSort.
 * commonViewModel.isOwlMode decides which notes are requested (GetOwlNotes or GetNotes) and which
 * colour scheme is painted. New notes and tapped notes both go through setSelectedNote and an
 * UpdateSelectedNote state event before navigating to the note screen. Voice and image notes wait
 * for runtime permissions, and the permission result starts note creation again.
 */
package ralretia.tech.pinit.ui.main

import ralretia.tech.pinit.ui.BaseFragment
import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.RequestManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.test.dialognew.DialogLib
import com.test.dialognew.DialogNewInterface
import com.test.dialognew.RateCallback

import dagger.hilt.android.AndroidEntryPoint

import eightbitlab.com.blurview.BlurView

import javax.inject.Inject

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteAdapter
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.models.cache.NoteCacheEntity
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.ui.DataStateChangeListener
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.PERMISSION_CAMERA
import ralretia.tech.pinit.ui.PERMISSION_RECORD_AUDIO
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.setCompatColor
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.MainViewModel
import ralretia.tech.pinit.viewmodels.TestViewModel

@AndroidEntryPoint(BaseFragment::class)
class MainFragment : Hilt_MainFragment(R.layout.fragment_main), NoteAdapter.Interaction {

    /**
     * The tag used by every log line in this fragment.
     */
    val TAG: String = "AppDebug"

    lateinit var navController: NavController

    lateinit var noteAdapter: NoteAdapter
    lateinit var stateChangeListener: DataStateChangeListener

    var unregistrar: Unregistrar? = null

    /**
     * Holds the time in milliseconds of the last back press seen. Because it starts at 0, the
     * first press always passes the 500 ms check.
     */
    var lastBackTime: Long = 0

    /**
     * Stays null if EventBus.getDefault() throws in onCreate. All later uses go through ?., so
     * unregister then does nothing.
     */
    private var bus: EventBus? = null

    var currentViewAs = 0

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor

    @Inject
    lateinit var noteDao: NoteDao

    /**
     * Holds the note that was long-pressed most recently. It is set just before the option menu
     * opens and is not cleared when a note is tapped.
     */
    var currentFocusingNote: Note? = null


    @Inject
    lateinit var glide: RequestManager

    var job: CompletableJob = Job()

    /**
     * Both view models are scoped to the activity, so the note screen reached from here sees the
     * same selected note and notes list.
     */
    val testViewModel: TestViewModel by activityViewModels()
    val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Registration lets hideBlur receive events, and any failure to register is ignored. The back
     * callback is added with this fragment as lifecycle owner, so it only intercepts back presses
     * while the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            bus = EventBus.getDefault()
            bus?.register(this)
        } catch (_: Exception) {
        }
        // This runs once per fragment creation, not on every resume.
        MainActivity.logEventScreen("Main_Show")
        requireActivity().onBackPressedDispatcher.addCallback(this, true){
            onFragmentBackPressed()
        }
    }

    /**
     * Left swipes are turned off, which is why onSwipeLeft is empty.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return false
    }

    override fun onSwipeLeft() {
    }

    /**
     * Opens the passcode screen only when the OWL_ICON preference is false (it defaults to true)
     * and owl mode is not already on. For example, with OWL_ICON=false and isOwlMode=false a right
     * swipe navigates, and in every other combination nothing happens.
     */
    override fun onSwipeRight() {

        if (!sharedPreferences.getBoolean("OWL_ICON", true) && !commonViewModel.isOwlMode) {
            navPassCode()
        }
    }

    /**
     * Presses less than 500 ms after the previous press are dropped, but they still refresh
     * lastBackTime. For presses at 1000, 1300 and 1700 ms, only the first is handled:
     * 1300−1000=300 and 1700−1300=400 are both under 500.
     */
    private fun onFragmentBackPressed() {
        if (System.currentTimeMillis() - lastBackTime < 500) {
            lastBackTime = System.currentTimeMillis()
            return
        }
        lastBackTime = System.currentTimeMillis()

        // Each press closes one open panel, checked in this order: add menu, sorter, note option
        // menu. The exit path runs only when none of them is open.
        if (isMenuAddShowing()) {
            showMenuAdd(false)
        } else if (isNoteSorterShowing()) {
            showNoteSorter(false)
        } else if (isNoteOptionMenuShowing()) {
            showNoteOptionMenu(false)
        } else {
            // On the exit path without removeAds, the blur is turned on and the remove-ads dialog
            // is shown instead of finishing. The blur is turned off again only by a HideBlur event
            // reaching hideBlur.
            Constants.checkTrackingIAP = "IAP_Exitapp"
            if (!Constants.removeAds) {
                requireView().findViewById<BlurView>(R.id.blur_view)!!.setBlurEnabled(true)
                showDialogRemoveAds()
            } else {
                activity?.finish()
            }
            // This check runs after finish() or the dialog has been started, so it still marks the
            // rate prompt for today.
            if (sharedPreferences.getBoolean("IS_RATED_APP", false)) {
                Constants.showRateToday = true
            }
        }
    }


    /**
     * Clearing the search is posted 200 ms later. The try catches the IllegalStateException that
     * requireView throws if the view is gone by then. The Handler is built on the calling thread's
     * looper, which is the main thread when called from onViewCreated.
     */
    fun updateOwlMode() {
        Handler().postDelayed({
            try {
                requireView().findViewById<TextView>(R.id.tvNoResult)?.show(false)
                clearSearchView()
            } catch (e: Exception) {
            }
        },200)

        // Nothing is repainted when the fragment has no context. ivHome is visible only in owl
        // mode.
        context?.let { context ->
            stateChangeListener.showKeyboard(false)
            requireView().findViewById<ImageView>(R.id.ivOwlActive).show(false)
            requireView().findViewById<ImageView>(R.id.ivHome).show(commonViewModel.isOwlMode)
            // These are the inner icon, close button and text field of the appcompat SearchView,
            // reached through the appcompat ids.
            val searchIcon = requireView().findViewById<SearchView>(R.id.searchView)
                .findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
            val closeButton = requireView().findViewById<SearchView>(R.id.searchView)
                .findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
            val searchText = requireView().findViewById<SearchView>(R.id.searchView)
                .findViewById<EditText>(androidx.appcompat.R.id.search_src_text)


            // Both branches set the same group of views: ivOwl, tvNoteOwl, the backgrounds, icon
            // tints, text colours and search tint. Switching the mode back and forth therefore
            // leaves no colour from the other scheme behind. Each call also issues a fresh load
            // event for the matching set of notes.
            if (commonViewModel.isOwlMode) {
                mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                requireView().findViewById<ImageView>(R.id.ivOwl).show(false)
                requireView().findViewById<TextView>(R.id.tvNoteOwl).text = getString(R.string.remove_from_private_folder)
                requireView().findViewById<CoordinatorLayout>(R.id.main).setCompatColor(R.color.backgroundOwl)
                requireView().findViewById<AppBarLayout>(R.id.appbar).setCompatColor(R.color.backgroundOwl)
                requireView().findViewById<ImageView>(R.id.ivSort).setColorFilter(Color.WHITE)
                requireView().findViewById<ImageView>(R.id.ivMenu).setColorFilter(Color.WHITE)
                requireView().findViewById<TextView>(R.id.tvAppName).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.tvNoResult).setTextColor(Color.WHITE)
                searchIcon.drawable.setTint(Color.WHITE)
                searchText.setTextColor(Color.WHITE)
                searchText.setHintTextColor(ContextCompat.getColor(context, R.color.whiteOpa50))
                requireView().findViewById<SearchView>(R.id.searchView).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2D3136"))
            } else {
                mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                // ivOwl is shown outside owl mode only while OWL_ICON is true, and a missing key
                // counts as true.
                if (sharedPreferences.getBoolean("OWL_ICON", true).not()) {
                    requireView().findViewById<ImageView>(R.id.ivOwl).show(false)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivOwl).show(true)
                }
                requireView().findViewById<TextView>(R.id.tvNoteOwl).text = getString(R.string.send_to_private_folder)
                requireView().findViewById<CoordinatorLayout>(R.id.main).setCompatColor(R.color.background)
                requireView().findViewById<AppBarLayout>(R.id.appbar).setCompatColor(R.color.background)
                requireView().findViewById<ImageView>(R.id.ivSort).setColorFilter(Color.BLACK)
                requireView().findViewById<ImageView>(R.id.ivMenu).setColorFilter(Color.BLACK)
                requireView().findViewById<TextView>(R.id.tvAppName).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.tvNoResult).setTextColor(Color.BLACK)
                searchIcon.drawable.setTint(Color.parseColor("#B0ACB3"))
                searchText.setTextColor(Color.parseColor("#B0ACB2"))
                searchText.setHintTextColor(Color.parseColor("#B0ACB2"))
                requireView().findViewById<SearchView>(R.id.searchView).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1EEF2"))
            }

        }
    }


    /**
     * Requesting focus on the root layout can take focus away from the search field when the
     * fragment comes back to the front.
     */
    override fun onResume() {
        super.onResume()

        requireView().findViewById<CoordinatorLayout>(R.id.main).requestFocus()

        if (sharedPreferences.getBoolean("IS_RATED_APP", false)) {
            Constants.showRateToday = true
        }

        // A visible overlay is hidden 600 ms after resume, if the view is still there by then.
        if (requireView().findViewById<View>(R.id.layout_note_main_minh).visibility == View.VISIBLE) {
            Handler().postDelayed({
                view?.findViewById<View>(R.id.layout_note_main_minh)?.visibility = View.GONE
            }, 600)

        }

        // showRate is reset before the dialog is shown, so the dialog appears once and not again
        // on the next resume.
        if (Constants.showRate) {
            Constants.showRate = false
            Constants.showRateToday = true
            DialogLib.instance.showDialogRate(requireContext(), object : DialogNewInterface {
                override fun onRate() {
                    // Both the rate action and the FB action store IS_RATED_APP, which later
                    // resumes and back presses read to set showRateToday. apply() writes the
                    // change in the background.
                    sharedPreferences.edit().putBoolean("IS_RATED_APP", true).apply()
                }

                override fun onFB() {
                    sharedPreferences.edit().putBoolean("IS_RATED_APP", true).apply()
                }

                override fun onCancel() {
                }

            }, object : RateCallback {
                override fun onClickStar(count: Int) {
                }

                override fun onFBShow() {
                }

                override fun onFBChoose(pn: String) {
                }

            })
        }
    }

    /**
     * stateChangeListener is set only when the host context implements DataStateChangeListener.
     * Otherwise the failure is only logged and the lateinit field stays unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            stateChangeListener = context as DataStateChangeListener
        } catch (e: ClassCastException) {
            Log.e(
                TAG, "$context must implement DataStateChangeListener"
            )
        }
    }

    /**
     * All setup helpers run before subscribeObserver, and updateOwlMode runs last. That way the
     * first GetNotes or GetOwlNotes event is issued after the observers are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        // Swallows clicks so they don't reach the views underneath
        requireView().findViewById<View>(R.id.layout_note_main_minh)
            .setOnClickListener {

            }
        requireView().findViewById<FloatingActionButton>(R.id.fab)?.show()

        initBlur()
        initSwipeView()
        initListener()
        initSearchView()
        initRecyclerView()
        initNoteOption()
        initNoteSorter()
        initKeyboard()

        clearSearchView()
        subscribeObserver()


        updateOwlMode()

        // Once the checknoti preference is true, the ivNoti view stays hidden on every view
        // creation.
        if (sharedPreferences.getBoolean("checknoti", false)) {
            requireView().findViewById<ImageView>(R.id.ivNoti).visibility = View.GONE
        }

        if (sharedPreferences.getBoolean("IS_RATED_APP", false)) {
            Constants.showRateToday = true
        }
    }

    /**
     * noteType must match one of the four exact strings below. For voice and image notes, a
     * missing permission starts the request and returns at once. onRequestPermissionsResult then
     * calls this method again with the same type.
     */
    fun createNoteAndNavToNoteFragment(noteType: String) {
        context?.let { context ->
            if (noteType == "Voice note" && !requestRecordAudioPermission())
                return
            if (noteType == "Image note" && !requestCameraPermission())
                return

            // The new note's id is the creation time in milliseconds, for example 1000 for a note
            // created at 1000 ms.
            val noteId = System.currentTimeMillis()
            val owlMode = commonViewModel.isOwlMode
            val newNote = Note(context, noteId, noteType, owlMode)

            // Text, voice and image notes each start with one empty left-aligned document line,
            // and only the text note's line asks for focus. A check list starts with one empty
            // unchecked CheckableLine instead. Any other type string gets no starting line.
            when (noteType) {
                "Text note" -> {
                    newNote.documents.add(DocumentLine("", "ALIGN_LEFT",  0, true))
                    newNote.documents[0].shouldFocus = true

                }
                "Voice note" -> {
                    newNote.documents.add(DocumentLine("", "ALIGN_LEFT",  0, true))
                }
                "Image note" -> {
                    newNote.documents.add(DocumentLine("", "ALIGN_LEFT",  0, true))
                }
                "Check list" -> {
                    newNote.checkList.add(CheckableLine("", "ALIGN_LEFT", false, 0, true))

                }
            }
            // The note is placed in the shared view model before navigating, so the note screen
            // opens on it. The CREATING_NEW_NOTE flag is passed only from this path, not from
            // onItemSelected.
            mainViewModel.setSelectedNote(newNote)
            mainViewModel.setStateEvent(MainStateEvent.UpdateSelectedNote(newNote))
            clearSearchView()

            // Navigating only while this fragment is the current destination keeps a second
            // trigger from calling an action that does not exist from the note screen. Navigation
            // throws IllegalArgumentException in that case.
            if (navController.currentDestination?.id == R.id.mainFragment) {
                val bundle =
                    Bundle().apply {
                        putBoolean("CREATING_NEW_NOTE", true)
                    }

                navController.navigate(R.id.action_mainFragment_to_noteFragment, bundle)
            }
        }
    }

    /**
     * Any non-null data state first shows the progress bar. The bar is hidden only when the state
     * carries an error or data, so a state with neither leaves it visible.
     */
    private fun subscribeObserver() {
        Log.d(TAG, "subscribeObserver: ${commonViewModel.isInternetOn}")
        Log.d(TAG, "subscribeObserver: ${mainViewModel.dataState}")
        mainViewModel.dataState.observe(viewLifecycleOwner, { dataState ->
            if (dataState != null) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                dataState.error?.let {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    // The error text is logged only the first time its content is taken out of the
                    // event.
                    it.getContentIfNotHandled()?.let { errorString ->
                        Log.e(TAG, "MainFragment, error while retrieving notes data state $errorString")
                    }
                }

                dataState.data?.let { data ->
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    // Loaded notes are handed to mainViewModel.setNotes, and a data state without
                    // notes changes nothing.
                    data.notes?.let { notes ->
                        mainViewModel.setNotes(notes)
                    }
                }
            }
        })

        // The private-folder label is hidden first, then shown only for an empty list in owl mode.
        // updateLastSort receives every non-null list, including an empty one.
        mainViewModel.viewState.observe(viewLifecycleOwner, { viewState ->
            viewState.notes?.let { notes ->
                requireView().findViewById<TextView>(R.id.tvNoPrivateNote).show(false)
                if (commonViewModel.isOwlMode && notes.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvNoPrivateNote).show(true)
                }
                updateLastSort(notes)
            }
        })
    }

    /**
     * The stored row is read on the IO dispatcher so a reminder changed elsewhere is picked up
     * before opening the note. If the database has remindAt 5000 and the tapped item has 0, both
     * the item and the list entry at position are set to 5000. If no row is found, nothing is
     * selected and no navigation happens.
     */
    override fun onItemSelected(position: Int, item: Note) {
        clearSearchView()
        CoroutineScope(Dispatchers.IO).launch {
            val latestNote: NoteCacheEntity? = noteDao.getNote(item.id)

            latestNote?.let { note ->
                if (note.remindAt != item.remindAt) {
                    item.remindAt = note.remindAt
                    // position is used as an index into the current view state list, so it must
                    // match the adapter's order.
                    mainViewModel.getCurrentViewStateOrNew().notes?.let {
                        it[position].remindAt = note.remindAt
                    }
                }

                // Selection and navigation switch back to the main thread. The try keeps a failure
                // there, such as the fragment's state having changed during the read, from
                // crashing the coroutine.
                withContext(Dispatchers.Main) {
                    try {
                        mainViewModel.setSelectedNote(item)
                        mainViewModel.setStateEvent(MainStateEvent.UpdateSelectedNote(item))

                        if (navController.currentDestination?.id == R.id.mainFragment) {
                            navController.navigate(R.id.action_mainFragment_to_noteFragment)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "onItemSelected: ${e.message}", )
                    }
                }
            }
        }
    }

    /**
     * The note is stored before the menu opens so the menu's actions have a target.
     */
    override fun onItemLongPressed(adapterPosition: Int, item: Note) {
        currentFocusingNote = item
        showNoteOptionMenu(true)
        clearSearchView()
    }

    /**
     * Focus is cleared from the inner text field and then from the SearchView itself. The query is
     * emptied with submit set to false, so no search is submitted.
     */
    fun clearSearchView() {
        requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<EditText>(androidx.appcompat.R.id.search_src_text).clearFocus()
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
        requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
    }

    /**
     * Returns true only when audio recording, storage read and storage write are all granted.
     * Otherwise it requests all three together and returns false right away, and the answer
     * arrives later in onRequestPermissionsResult.
     */
    private fun requestRecordAudioPermission() : Boolean{
        return if (
            (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            )
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_RECORD_AUDIO
            )
            false
        } else{
            true
        }
    }

    /**
     * Returns true only when the camera is already granted. Otherwise it requests the camera and
     * returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private fun requestCameraPermission() : Boolean{
        return if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA
            )
            false
        } else{
            true
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the view can be changed. This
     * undoes the blur turned on by the back-press exit path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideBlur(event: Events.HideBlur) {
        requireView().findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
    }

    /**
     * An empty grantResults array means the request was interrupted, so neither branch runs. The
     * camera branch checks only the first result, which is the single permission it requested.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 98 needs all three permissions granted, as createNoteAndNavToNoteFragment checks all
        // three again and would ask again at once if any is missing.
        if (requestCode == PERMISSION_RECORD_AUDIO && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                createNoteAndNavToNoteFragment("Voice note")
        else if (requestCode == PERMISSION_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            createNoteAndNavToNoteFragment("Image note")
    }

    /**
     * Unregistering stops event delivery after destruction. Emptying the notes leaves the
     * activity-scoped view model without this screen's list. Errors from either step are ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            bus?.unregister(this)
            mainViewModel.setNotes(ArrayList())
        }catch (e: Exception){

        }

    }
}
