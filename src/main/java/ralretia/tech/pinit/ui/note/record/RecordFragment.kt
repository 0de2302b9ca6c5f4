/*
 * Records microphone audio to an AAC file in MPEG-4 form as soon as the view is made, then either
 * attaches the clip to the selected note or throws it away. The stop button runs saveRecord, which
 * stops the recorder off the main thread. Back on the main thread it adds an AudioLine, and maybe
 * an empty DocumentLine, to the note held by the shared MainViewModel, then leaves. The back arrow
 * and the system back button cancel instead: they stop the recorder, delete the file and pop back.
 * Every path shares recorder and job, and stopRecording clears recorder, so a second stop finds
 * nothing and returns false.
 */
package ralretia.tech.pinit.ui.note.record

import ralretia.tech.pinit.ui.BaseFragment
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.android.synthetic.main.fragment_record.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.util.FileExtensions
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class RecordFragment : Hilt_RecordFragment(R.layout.fragment_record) {
    val TAG = "AppDebug"
    var loadingDialog: MaterialDialog? = null
    /**
     * Seconds elapsed, which addAudio turns into the clip's mm:ss length.
     */
    var recordingSec: Long = 0L
    var job: Job = Job()
    var recorder: MediaRecorder? = null
    /**
     * Set in startRecording; later either stored in the AudioLine or deleted on cancel.
     */
    var recordPath: String = ""
    /**
     * These three are read from the arguments in onCreate and stay 0 and false when there are
     * none.
     */
    var priority: Int = 0
    var shouldAddDocument: Boolean = false
    var isCreatingNewNote: Boolean = false
    val viewModel: MainViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With enabled true, this callback takes every back press while the fragment is started
        // and treats it as a cancel.
        requireActivity().onBackPressedDispatcher.addCallback(this@RecordFragment, true) {
            onFragmentBackPressed(true)
        }

        arguments?.let {
            priority = it.getInt("CURRENT_PRIORITY")
            shouldAddDocument = it.getBoolean("IS_MAX_PRIORITY")
            isCreatingNewNote = it.getBoolean("CREATING_NEW_NOTE")
        }
    }

    /**
     * Swiping is off while recording, and the swipe handlers below do nothing.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun onSwipeLeft() {
    }

    override fun onSwipeRight() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack.setPreventDoubleClick(300) {
            onFragmentBackPressed(true)
        }
        tvStop.setPreventDoubleClick(2000) {
            saveRecord()
        }
        // Recording begins at once; there is no start button.
        startRecording()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer writes to the view, so it must not outlive it.
        job.cancel()
        recorder?.release()
        recorder = null
    }

    private fun startRecording() {
        // The millisecond timestamp gives each clip its own file name in the app's music folder.
        recordPath = File(
            FileExtensions.getMusicAppStorageDir(requireContext()),
            "record" + System.currentTimeMillis() + ".m4a"
        ).path
        recorder = MediaRecorder()
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare before start. A call that fails or comes out of order throws and lands in
            // the catch.
            recorder!!.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(recordPath)
                prepare()
                start()
            }
            // The timer starts only once start() has succeeded.
            startTimer()
        } catch (e: Exception) {
            Log.e(TAG, "startRecording: $e")
            // The half-prepared recorder is freed and cleared, so a later stopRecording returns
            // false.
            recorder?.release()
            recorder = null
            showErrorDialogPopBackStack()
        }
    }

    /**
     * Returns false when nothing valid was recorded (stop() throws when called right after
     * start()).
     */
    private fun stopRecording(): Boolean {
        job.cancel()
        val mRecorder = recorder ?: return false
        // Clearing the field before stop means a second call sees null and returns false, e.g. the
        // one in onFragmentBackPressed after saveRecord.
        recorder = null
        return try {
            mRecorder.stop()
            true
        } catch (e: RuntimeException) {
            Log.e(TAG, "stopRecording: $e")
            false
        } finally {
            // Runs whether stop threw or not, so the recorder is always freed.
            mRecorder.release()
        }
    }

    private fun saveRecord() {
        showLoadingDialog()
        // Only the stop runs on the IO thread; dialogs, the note and navigation go back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val isRecorded = stopRecording()
            withContext(Dispatchers.Main) {
                hideLoadingDialog()
                if (!isRecorded) {
                    showErrorDialogPopBackStack()
                    return@withContext
                }
                // With no selected note nothing is added, but the screen still closes and keeps
                // the file.
                viewModel.viewState.value?.selectedNote?.let {
                    addAudio(it)
                }
                // false keeps the file; the stopRecording call inside finds recorder already null.
                onFragmentBackPressed(false)
            }
        }
    }

    /**
     * Example: recordingSec 75 and priority 3 give an AudioLine of "01:15" at priority 4.
     */
    fun addAudio(note: Note) {
        // The clip sits just after the current priority, like a drawing does.
        note.audioRecords.add(
            AudioLine(
                recordPath,
                String.format("%02d:%02d", (recordingSec / 60).toInt(), recordingSec % 60),
                priority + 1,
                true
            )
        )

        // With priority 3 the empty left-aligned text line lands at 5, just after the clip at 4.
        if (shouldAddDocument) {
            note.documents.add(
                DocumentLine(
                    "",
                    "ALIGN_LEFT",
                    priority + 2,
                    false
                )
            )
        }
    }

    /**
     * With isCancel the recording is dropped: its file is deleted, and a brand-new voice note is
     * closed with it, as a cancelled camera closes a brand-new image note.
     */
    fun onFragmentBackPressed(isCancel: Boolean) {
        stopRecording()
        if (isCancel) {
            File(recordPath).delete()
            if (isCreatingNewNote) {
                // The inclusive pop removes noteFragment too, so the user lands on the screen
                // before the note.
                findNavController().popBackStack(R.id.noteFragment, true)
                return
            }
        }
        // Otherwise only this screen is popped.
        findNavController().popBackStack()
    }
}
