/*
 * Edits one note shown as a list of lines (text, checklist, image and audio) through
 * NoteComponentsAdapter. The adapter's Interaction callbacks change the note's lists and then call
 * updateProperties or removeItemInAdapter, and each edit sets shouldSaveNote. saveNote stamps the
 * title and modifiedAt and passes the note to the MainViewModel that the host activity shares.
 * Arguments read in onCreate decide new-note behaviour, and the back, swipe and tutorial paths
 * rely on SharedPreferences and on an EventBus registration that lasts from onCreate to onDestroy.
 * Permission and activity-result callbacks lead into the gallery, camera and recording flows.
 */
package ralretia.tech.pinit.ui.note

import ralretia.tech.pinit.ui.BaseFragment
import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.adconfigonline.admob.ads.AdmobInterstitialTest
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.DataStateChangeListener
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.PERMISSION_CAMERA
import ralretia.tech.pinit.ui.PERMISSION_READ_WRITE_EXTERNAL_STORAGE
import ralretia.tech.pinit.ui.PERMISSION_RECORD_AUDIO
import ralretia.tech.pinit.ui.common.DialogYesNoCallbackInterface
import ralretia.tech.pinit.ui.common.displayDeleteImageDialog
import ralretia.tech.pinit.ui.common.displayYesNoDialog
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.ItemTouchListener
import ralretia.tech.pinit.util.hideKeyboard
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.MainViewModel

/**
 * Hilt fills sharedPreferences, editor and glide when the fragment attaches. The class also serves
 * as the adapter's Interaction and as the ItemTouchListener that supplies the swipe and drag
 * hooks.
 */
@AndroidEntryPoint(BaseFragment::class)
class NoteFragment : Hilt_NoteFragment(R.layout.fragment_note), NoteComponentsAdapter.Interaction, ItemTouchListener {
    /**
     * Stays null if getDefault or register throws in onCreate, and the later ?. calls then do
     * nothing.
     */
    private var bus: EventBus? = null
    val TAG: String = "AppDebug"
    /**
     * activityViewModels returns the instance scoped to the host activity, so the selected note
     * outlives this fragment and its view.
     */
    val viewModel: MainViewModel by activityViewModels()

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor

    @Inject
    lateinit var glide: RequestManager

    lateinit var mAdapter: NoteComponentsAdapter
    lateinit var itemTouchHelper: ItemTouchHelper

    lateinit var stateChangeListener: DataStateChangeListener
    /**
     * Read by saveNote, logEventNote and the delete and insert handlers. Reading it before
     * assignment throws UninitializedPropertyAccessException, and isNoteInitialized lets callers
     * check that first.
     */
    lateinit var note: Note
    lateinit var navController: NavController

    /**
     * These three flags copy the style at the cursor from onTextSelectionChanged, which stops
     * copying them once pressedEnterKey is true.
     */
    var isBold: Boolean = false
    var isItalic: Boolean = false
    var isUnderline: Boolean = false
    /**
     * While true, onDocumentDeleted, onCheckableLineDeleted and onPressEnterKey return at once, so
     * callbacks fired during a list rebuild leave the note alone.
     */
    var isUpdatingLines: Boolean = false
    var isInsertingImage: Boolean = false
    /**
     * Every edit handler sets this flag, and onFragmentBackPressed counts a new note only when it
     * is true.
     */
    var shouldSaveNote: Boolean = false
    /**
     * Keeps the CREATING_NEW_NOTE argument as it arrived, while isCreatingNewNote is a separate
     * var that starts with the same value. initTutorial reads this fixed copy.
     */
    var isCreatingNewNoteFixed: Boolean = false

    var isCreatingNewNote: Boolean = false
    /**
     * onCreate sets this to true for an existing note, so the first line's text is copied into the
     * title only while a new note's title is untouched.
     */
    var isTitleEdited: Boolean = false
    /**
     * A cancelled capture while this is still true cancels job and pops this fragment off the back
     * stack. A successful capture clears it.
     */
    var isCreatingNewCameraNote: Boolean = false
    /**
     * The two selection callbacks set one of currentCheckableLine and currentDocument and clear
     * the other. onPressEnterKey adds a new line of the same kind as whichever one is set.
     */
    var currentCheckableLine: CheckableLine? = null
    var currentDocument: DocumentLine? = null
    /**
     * Priority of the last selected line. onCheckableLineDeleted gives this priority to the text
     * line that replaces a deleted checklist line.
     */
    var currentPriority: Int = 0
    /**
     * Once onPressEnterKey sets this, onTextSelectionChanged keeps the stored style flags instead
     * of taking the new selection's style.
     */
    var pressedEnterKey: Boolean = false
    var currentTextAlign: String = "ALIGN_LEFT"

    /**
     * Null until assigned; onCheckableLineDeleted and onItemMove pass true to updateProperties in
     * that case.
     */
    var lastStateViewType: Boolean? = null

    /**
     * Cancelled in onImageSelected and when a camera-started note's capture is cancelled. A
     * cancelled Job stays cancelled, so it cannot run new children afterwards.
     */
    var job: CompletableJob = Job()

    /**
     * Holds the tutorial animator. startAnim cancels the old one before replacing it, and ON_PAUSE
     * pauses it.
     */
    private var valueAnimation: ValueAnimator? = null

    /**
     * When true, the back callback closes the option menu and the share panel instead of leaving
     * the screen.
     */
    var showdialogShare: Boolean = false

    var trackingIsEdited: Boolean = false

    var updateProgressJob: CompletableJob = Job()

    /**
     * onStop releases the player and sets it back to null.
     */
    var player: MediaPlayer? = null
    var currentPlayingPos: Int = -1

    /**
     * The keyboard listener's registration. It is unregistered on the first keyboard close, in
     * onDestroyView and in onDestroy.
     */
    private var unregistrar: Unregistrar? = null
    val isNoteInitialized get() = this::note.isInitialized

    val isCurrentPhotoPathInitialized get() = this::currentPhotoPath.isInitialized

    /**
     * Reading it before assignment throws, so isCurrentPhotoPathInitialized is the check to use
     * first.
     */
    lateinit var currentPhotoPath: String
    /**
     * Created in onViewCreated and only logs the exception message. isExceptionInitialized tells
     * callers whether it exists yet.
     */
    lateinit var coroutineExceptionHandler: CoroutineExceptionHandler
    val isExceptionInitialized get() = this::coroutineExceptionHandler.isInitialized

    /**
     * If the context does not implement DataStateChangeListener, this only logs.
     * stateChangeListener then stays unset, and the later showKeyboard calls in onPause,
     * onImageDeleted and onImageSelected throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            stateChangeListener = context as DataStateChangeListener
        } catch (e: ClassCastException) {
            Log.e(TAG, "$context must implement DataStateChangeListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // EventBus throws when the same subscriber registers twice. The empty catch absorbs
            // that and any other registration failure.
            bus = EventBus.getDefault()
            bus?.register(this)
        } catch (e: Exception) {

        }
        // With this fragment as owner, the callback handles back presses only while the fragment
        // is at least STARTED, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            if (showdialogShare){
                showNoteOptionMenu(false)
                showNoteOptioShare(false)
            }
            else{
                onFragmentBackPressed()
            }
        }
        // With no arguments, both creation flags stay false and the fragment behaves as if it were
        // editing an existing note.
        arguments?.let {
            isCreatingNewNoteFixed = it.getBoolean("CREATING_NEW_NOTE")
            isCreatingNewNote = isCreatingNewNoteFixed
        }
        isTitleEdited = !isCreatingNewNote
    }

     fun onFragmentBackPressed() {
        // Counts new notes that were changed before leaving. Only the exact count of 3 sets
        // showRate, and only if showRateToday is false, so the fourth and later notes do not set
        // it here.
        if (isCreatingNewNote && shouldSaveNote){
            Constants.countNewNote++
            if(Constants.countNewNote == 3 && !Constants.showRateToday){
                Constants.showRate = true
            }
        }
        backFragment()
    }

    private fun loadAdBackNew(time: Int) {
        AdmobInterstitialTest().showAdsTimeOut(
            activity,
            "ca-app-pub-0000000000000000/0000000000",
            getString(R.string.pls_wait),
            NoteAdHolderCallback(this@NoteFragment),
            lifecycle, time
        )
    }

    /**
     * The scope is created fresh and is not bound to the fragment's lifecycle, so cancelling job
     * or destroying the view does not stop runBackFragment.
     */
    internal fun backFragment() {
        CoroutineScope(Dispatchers.Main).launch {
            runBackFragment(this@NoteFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.logEventScreen("Note_View_show")
        // The fake view is hidden 500 ms after the view is created, if the view is still there.
        Handler (Looper.getMainLooper ()).postDelayed({
            if(this.view?.findViewById<View> (R.id.fakeView)!=null){
                requireView ().findViewById<View> (R.id.fakeView).show (false)
            }
        }, 500)
        // Stored for onImageSelected, which checks the current destination before it navigates.
        navController = findNavController()

        coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "coroutineExceptionHandler: ${exception.message}")
        }

        // initTutorial calls requireView, so it must run here after the view exists, and it runs
        // before init.
        initTutorial()
        Log.d("ProcessDeath", "isNoteInit main: $isNoteInitialized")
        init()
        // Passes true when the view model holds no selected note, as after process death: the observers that
        // init() registers deliver it only once the view is started.
        viewModel.refreshStateIfProcessDeath(viewModel.viewState.value?.selectedNote == null)
    } // end onViewCreated()

    /**
     * Leaves the screen the same way the back callback does, then logs the swipe.
     */
    override fun onSwipeLeft() {
        onFragmentBackPressed()
        val params: Bundle = Bundle()
        params.putString("Note_View_Back", "Swiped")
        MainActivity.logEvent("Note_View_Back", params)
    }

    /**
     * Opens the note settings and logs the swipe as a separate event.
     */
    override fun onSwipeRight() {
        goToNoteSetting()
        val params: Bundle = Bundle()
        params.putString("Note_View_Setting", "Swipedright")
        MainActivity.logEvent("Note_View_Setting", params)
    }

    /**
     * The double-tap tutorial appears only for existing notes, and only once. Its preference is
     * cleared before the overlay shows, so leaving the screen before dismissing it still counts as
     * having seen it.
     */
    private fun initTutorial() {
        if (!isCreatingNewNoteFixed) {
            if (sharedPreferences.getBoolean("tutorial_double_tap", true)) {
                editor.putBoolean("tutorial_double_tap", false).apply()
                requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_double_tap)
                    .visibility = View.VISIBLE
                startAnimUpDown(requireView().findViewById(R.id.img_tutorial_double_tap))

                // The overlay swallows touches while the tutorial is shown
                requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_double_tap)
                    .setOnTouchListener { _, _ -> true }
            }
        }

        if (sharedPreferences.getBoolean("tutorial_drag_left", true)) {
            // While registered, every keyboard change toggles the activity's banner. The first
            // close event clears the preference, shows the drag-left overlay, moves the animator
            // over to it and unregisters, so the tutorial appears only once.
            unregistrar=KeyboardVisibilityEvent.registerEventListener(
                requireActivity(),
                object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {
                        try {
                            (activity as MainActivity).showBanner(!isOpen)
                        } catch (e: Exception) {
                        }
                        if (!isOpen) {
                            editor.putBoolean("tutorial_drag_left", false).apply()
                            requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_left)
                                ?.visibility = View.VISIBLE
                            startAnim(requireView().findViewById(R.id.img_tutorial_drag_left))
                            unregistrar?.unregister()
                        }
                    }
                })
        }
        // Set every time a view is created; the overlay receives touches only while it is visible.
        requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_left)
            .setOnTouchListener { _, _ -> true }

        // Registered on the view's lifecycle, so the observer goes away with the view. Each pause
        // hides both overlays and pauses the animator, so a tutorial does not come back after the
        // user leaves the screen.
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver{
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if(event == Lifecycle.Event.ON_PAUSE){
                    requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_double_tap)?.visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_left)?.visibility = View.GONE
                    valueAnimation?.pause()
                }
            }
        })
    }

    /**
     * Moves the image's verticalBias between 0.9 and 0.87 every 700 ms, restarting each cycle.
     * Unlike startAnim, it does not cancel an animator already held in valueAnimation.
     */
    private fun startAnimUpDown(view: View?) {
        if (view == null) return
        valueAnimation = ValueAnimator.ofFloat(0.9f, 0.87f)
        valueAnimation?.repeatMode = ValueAnimator.RESTART
        valueAnimation?.repeatCount = ValueAnimator.INFINITE
        valueAnimation?.duration = 700
        valueAnimation?.addUpdateListener {
            // Assumes the view's parent is a ConstraintLayout, because the cast throws otherwise.
            // Putting the params back on the view requests a new layout on every frame.
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.verticalBias = it.animatedValue as Float
            view.layoutParams = params
        }
        valueAnimation?.start()
    }

    /**
     * Moves horizontalBias from 0.8 to 0.5 every 1500 ms. The animator already running is
     * cancelled first, so valueAnimation holds the only one.
     */
    private fun startAnim(view: View?) {
        if (view == null) return
        valueAnimation?.cancel()
        valueAnimation = ValueAnimator.ofFloat(0.8f, 0.5f)
        valueAnimation?.repeatMode = ValueAnimator.RESTART
        valueAnimation?.repeatCount = ValueAnimator.INFINITE
        valueAnimation?.duration = 1500
        valueAnimation?.addUpdateListener {
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = it.animatedValue as Float
            view.layoutParams = params
        }
        valueAnimation?.start()
    }

    /**
     * A blank title keeps the note's old one, and a non-blank title is stored untrimmed, so "  "
     * changes nothing while " Shop " is saved as " Shop ".
     */
    suspend fun saveNote() {
        try {
            if (requireView().findViewById<EditText>(R.id.edtTitle).text.toString().trim().isNotEmpty()) {
                 note.title = requireView().findViewById<EditText>(R.id.edtTitle).text.toString()
            }
            note.modifiedAt = System.currentTimeMillis()

            // The reminder is updated before the note goes to the view model, and the analytics
            // event is logged only after both calls return.
            toggleNoteReminder(note)
            viewModel.dummySaveNote(note)
            logEventNote()
        } catch (e: Exception) {
            // Rethrowing CancellationException lets coroutine cancellation pass through, while any
            // other error is logged locally and sent as a Debug_Test event.
            if (e is CancellationException) throw e
            Log.e(TAG, "saveNote: Error ${e.message}")
            val params = Bundle()
            params.putString("MyError", e.message)
            MainActivity.logEvent("Debug_Test", params)
        }
    }

    private fun logEventNote() {
        val params : Bundle = Bundle()
        // A remindAt of -1 is reported as "no", and any other value as "yes".
        val remind = if (note.remindAt != -1L) "yes" else "no"
        var label1 = ""
        var label2 = ""
        var countWord = 0
        // Only the names of the first two labels go into the event, joined with no separator
        // between them.
        for (i in 0 until note.labels.size) {
            if (i == 0) label1 = note.labels[0].name
            if (i == 1) label2 = note.labels[1].name
        }

        for (i in 0..note.documents.size){
            countWord += try {
                note.documents[i].text.length
            }catch (e : Exception){
                0
            }
        }
        // For example, 12 characters of text, 2 checklist lines, 1 recording, no images, labels
        // Work and Home, a reminder and baseColor C produce "T12_C2_V1_D0_WorkHome_yes_C".
        params.putString("Textnote_Done",  "T" + countWord.toString() + "_C" + note.checkList.size
                .toString() + "_V" + note.audioRecords.size.toString()+ "_D" + note.images.size.toString() + '_' + label1 + label2 + '_' + remind + '_' +  note.baseColor)
        MainActivity.logEvent("Textnote_Done", params)
    }

    /**
     * A gallery pick and a camera capture each log either success or failure. Success marks the
     * note as edited and sets isInsertingImage before handing off to the matching handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            trackingIsEdited = true
            val params: Bundle = Bundle()
            params.putString("ChooseFromLibrary", "Success")
            MainActivity.logEvent("Image_note", params)
            isInsertingImage = true
            shouldSaveNote = true
            handleChoosePhotoResult(data)
        }else if(requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_CANCELED){
            val params: Bundle = Bundle()
            params.putString("ChooseFromLibrary", "Failed")
            MainActivity.logEvent("Image_note", params)
        }

        if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            trackingIsEdited = true
            val params: Bundle = Bundle()
            params.putString("TakeAPhoto", "Success")
            MainActivity.logEvent("Image_note", params)
            // Hides the fakeCameraView placeholder now that a photo has arrived.
            requireView().findViewById<View> (R.id.fakeCameraView).show (false)
            isCreatingNewCameraNote = false
            isInsertingImage = true
            shouldSaveNote = true
            handlePhotoCaptured()
        }else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_CANCELED){
            val params: Bundle = Bundle()
            params.putString("TakeAPhoto", "Failed")
            MainActivity.logEvent("Image_note", params)
            // Only a note that was opened straight into the camera is dropped on cancel.
            // popBackStack with inclusive true removes noteFragment itself, so no empty note is
            // left on screen.
            if (isCreatingNewCameraNote){
                job.cancel()
                findNavController().popBackStack(R.id.noteFragment, true)
            }
        }
    }

    override fun onDocumentDeleted(position: Int) {
        if (isUpdatingLines) return
        shouldSaveNote = true
        // The first and the last line are never deleted. refreshFocusOnDelete runs while the
        // position still points at the line that is going away.
        if (position != 0 && !isLastItem(position)) {
            refreshFocusOnDelete(position)
            note.documents.remove(mAdapter.currentList[position])
            removeItemInAdapter(position)
            // After 500 ms, each remaining line's itemPriority is renumbered to its index in the
            // list. For example, deleting index 2 from lines numbered 0 to 4 leaves them numbered
            // 0, 1, 2, 3.
            Handler().postDelayed({
                var position = 0
                for (item in mAdapter.currentList) {
                    item.itemPriority = position
                    position ++
                }
            }, 500)
        }
    }

    override fun onDocumentTextChanged(
        position: Int,
        htmlString: String,
        baseString: String,
        inLineOne: Boolean
    ) {
        // trackingIsEdited is set even when the position is -1, before the guard that follows.
        trackingIsEdited = true
        if (position == RecyclerView.NO_POSITION) return
        shouldSaveNote = true
        (mAdapter.currentList[position] as DocumentLine).text = htmlString
        (mAdapter.currentList[position] as DocumentLine).textRaw = baseString
        if (!isTitleEdited && position == 0 && inLineOne) {
            requireView().findViewById<EditText>(R.id.edtTitle).setText(baseString)
            isTitleEdited = false
        }
    }

    override fun onDocumentSelected(position: Int, item: DocumentLine) {
        currentDocument = item
        currentCheckableLine = null
        currentPriority = item.priority
        updateAlignIconBottomNavText()
    }

    override fun onCheckableLineDeleted(position: Int) {
        if (isUpdatingLines) return
        shouldSaveNote = true
        // A deleted checklist line is replaced by an empty, left-aligned text line that takes
        // currentPriority, so the list stays the same length.
        note.checkList.remove(mAdapter.currentList[position])
        note.documents.add(DocumentLine("", "ALIGN_LEFT", currentPriority, false))
        refreshFocusOnDelete(position)
        updateProperties(lastStateViewType ?: true)
    }

    override fun onCheckableTextChanged(
        position: Int,
        htmlString: String,
        baseString: String,
        inLineOne: Boolean
    ) {
        trackingIsEdited = true
        // -1 is the RecyclerView no-position value, as in onDocumentTextChanged.
        if (position == RecyclerView.NO_POSITION) return
        shouldSaveNote = true
        (mAdapter.currentList[position] as CheckableLine).text = htmlString
        if (!isTitleEdited && position == 0 && inLineOne) {
            requireView().findViewById<EditText>(R.id.edtTitle).setText(baseString)
            isTitleEdited = false
        }
    }

    override fun onCheckableLineSelected(position: Int, item: CheckableLine) {
        currentCheckableLine = item
        currentDocument = null
        currentPriority = item.priority
        updateAlignIconBottomNavText()
    }

    override fun onTextSelectionChanged(isBold: Boolean, isItalic: Boolean, isUnderline: Boolean) {
        // Once pressedEnterKey is set, the selection's style is ignored. The style icons are still
        // redrawn from the stored flags.
        if (!pressedEnterKey) {
            this.isBold = isBold
            this.isItalic = isItalic
            this.isUnderline = isUnderline
        }
        updateStyleIconBottomNavText()
    }

    override fun onSelectionBlack() {
        showBottomNavText(true)
    }

    override fun onPressEnterKey(position: Int) {
        trackingIsEdited = true
        if (isUpdatingLines || position == RecyclerView.NO_POSITION) return
        shouldSaveNote = true
        pressedEnterKey = true
        // The new line takes the pressed line's itemPriority plus one, so Enter on a line numbered
        // 3 adds one numbered 4. If neither current line is set, nothing is added, but
        // updateProperties(false) still runs.
        Log.d(TAG, "Item Priority ${mAdapter.currentList[position].itemPriority + 1}")
        currentDocument?.let {
            note.documents.add(
                DocumentLine(
                    "",
                    it.align,
                    mAdapter.currentList[position].itemPriority + 1,
                    true
                )
            )
        }
        currentCheckableLine?.let {
            note.checkList.add(
                CheckableLine(
                    "",
                    it.align,
                    false,
                    mAdapter.currentList[position].itemPriority + 1,
                    true
                )
            )
        }
        updateProperties(false)
    }

    override fun onImageDeleted(
        position: Int,
        item: ImageLine,
        containerPos: Int,
        container: ImageLineContainer
    ) {
        trackingIsEdited = true
        shouldSaveNote = true
        stateChangeListener.showKeyboard(false)
        activity?.currentFocus?.clearFocus()

        // The blur stays on until the dialog reports onDismiss.
        requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(true)

        context?.let {
            it.displayDeleteImageDialog(object : DialogYesNoCallbackInterface {
                override fun onPositiveClick() {
                    Log.d(TAG, "onPositiveClick: ${container.priority} - ${item.url}")
                    // Only files whose path contains "PinIt" are deleted from disk; other URLs
                    // only leave the note. A failed delete is not logged.
                    if (item.url.contains("PinIt")) {
                        val deleted = File(item.url).delete()
                        if (deleted) {
                            Log.d(TAG, "onPositiveClick: Delete private files ${item.url}")
                        }
                    }
                    // Removing the last image removes the whole container from both the note and
                    // the adapter. Otherwise only that image leaves, and the container's row is
                    // redrawn in place.
                    if (container.listImages.size == 1) {
                        note.images.remove(container)
                        removeItemInAdapter(containerPos)
                    } else {
                        container.listImages.remove(item)
                        mAdapter.notifyItemChanged(containerPos)
                    }
                }

                override fun onDismiss() {
                    requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(false)
                }
            })
        }
    }

    override fun onImageSelected(
        position: Int,
        item: ImageLine,
        container: ImageLineContainer,
        imageView: ImageView
    ) {
        stateChangeListener.showKeyboard(false)
        // Playback and the coroutines under job are stopped before the full-image screen opens.
        job.cancel()
        stopPlaying()

        // The shared-element transition is keyed by the image URL, so the full-image screen must
        // give its view the same transition name.
        val extras = FragmentNavigatorExtras(
            imageView to item.url
        )

        val args = Bundle().apply {
            putParcelable("SELECTED_IMAGE", item)
            putParcelable("IMAGE_CONTAINER", container)
        }

        // Navigation happens only while noteFragment is the current destination. A second tap
        // after navigating would otherwise call an action that does not exist on the new
        // destination, and Navigation throws for that.
        navController.currentDestination?.let {
            if (it.id == R.id.noteFragment)
                navController.navigate(
                    R.id.action_noteFragment_to_fullImageFragment,
                    args,
                    null,
                    extras
                )
        }
    }

    override fun onAudioDeleted(position: Int, item: AudioLine) {
        trackingIsEdited = true
        shouldSaveNote = true
        view?.hideKeyboard()
        requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(true)
        context?.let {
            it.displayYesNoDialog(
                object : DialogYesNoCallbackInterface {
                    override fun onPositiveClick() {
                        // Uses the position captured when the dialog opened, so it assumes the
                        // list has not changed while the dialog was up.
                        note.audioRecords.remove(mAdapter.currentList[position])
                        removeItemInAdapter(position)
                    }

                    override fun onDismiss() {
                        requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(false)
                    }

                },
                R.string.are_you_sure_delete_audio
            )
        }
    }

    override fun onAudioPlayPause(
        position: Int,
        item: AudioLine,
        isPlay: Boolean,
        progressBar: RoundCornerProgressBar
    ) {
        togglePlayPause(position, item, isPlay, progressBar)
    }

    /**
     * Starts a drag from the adapter's handle instead of a long press. The drop is reported
     * through onItemMove.
     */
    override fun onTouchDrag(position: Int, holder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(holder)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // The dropped line takes its new place and the lines between shift by one; each line takes its place as
        // its priority, and the list is rebuilt in that order.
        val lines = mAdapter.currentList
        // For example, moving index 1 to index 3 in A,B,C,D gives A,C,D,B. C, D and B then get
        // priorities 1, 2 and 3 through swapItemInNote, and A keeps 0.
        lines.add(toPosition, lines.removeAt(fromPosition))
        lines.forEachIndexed { priority, line -> if (line.itemPriority != priority) swapItemInNote(line, priority) }
        shouldSaveNote = true
        updateProperties(lastStateViewType ?: true)
    }

    /**
     * Hides the keyboard and the image chooser so neither is still showing when the fragment
     * resumes.
     */
    override fun onPause() {
        super.onPause()
        stateChangeListener.showKeyboard(false)
        showImageChooser(false)
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it asks for them
     * and returns false, and onRequestPermissionsResult continues to the recorder when the first
     * grant, RECORD_AUDIO, comes back granted.
     */
    fun requestRecordAudioPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) return true
        else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_RECORD_AUDIO
            )
        }
        return false
    }

    /**
     * Returns false after asking for the camera permission. A later grant leads to takePhoto in
     * onRequestPermissionsResult.
     */
    fun requestCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
            return false
        }
        return true
    }

    /**
     * Returns false after asking for both storage permissions. onRequestPermissionsResult then
     * calls choosePhoto if the first result is granted.
     */
    fun requestReadWritePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_READ_WRITE_EXTERNAL_STORAGE
            )
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // When the label shows the edit text, the keyboard is hidden after 100 ms. The view?.
        // lookup is there because the view may be gone by then.
        if (requireView().findViewById<TextView>(R.id.tvEditOk).text == getString(R.string.edit)) {
            Handler().postDelayed({
                view?.findViewById<TextView>(R.id.tvEditOk)?.hideKeyboard()
            }, 100)
        }
    }

    /**
     * Delivered on the main thread for as long as the EventBus registration made in onCreate
     * lasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideBlur(event: Events.HideBlur) {
        requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch checks only grantResults[0], so a request for several permissions continues
        // when its first one is granted.
        if (requestCode == PERMISSION_RECORD_AUDIO && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navRecordFragment(false)
        } else if (requestCode == PERMISSION_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else if (requestCode == PERMISSION_READ_WRITE_EXTERNAL_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto()
        }
    }

    override fun onStop() {
        super.onStop()
        // The player is released each time the fragment stops, so playback does not carry on in
        // the background.
        player?.release()
        player = null
    }

    /**
     * The drag-left tutorial's keyboard listener reads this view, so it goes with it; initTutorial
     * registers it again for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregistrar?.unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregistrar?.unregister()
        // Ends the EventBus registration made in onCreate, so this fragment no longer receives
        // HideBlur after it is destroyed.
        bus?.unregister(this)
    }

    /**
     * Both swipes stay enabled: a left swipe leaves the note and a right swipe opens its settings.
     */
    override fun disableSwipeLeft(): Boolean = false

    override fun disableSwipeRight(): Boolean = false


}
