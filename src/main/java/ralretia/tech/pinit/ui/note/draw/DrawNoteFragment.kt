/*
 * Lets the user draw a sketch, saves it as a PNG in the app's external pictures folder and
 * attaches that file to the note selected in the shared MainViewModel. Navigation arguments read
 * in onCreate decide where the image goes: into a passed ImageLineContainer, or into a new
 * container one step above the current priority, with an optional empty text line after it. The
 * DrawingView listener keeps isDrew and the undo/redo icons in step with the strokes. Done starts
 * saveImage, which builds the bitmap in a coroutine tied to job and then pops back.
 */
package ralretia.tech.pinit.ui.note.draw

import ralretia.tech.pinit.ui.BaseFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.fragment_draw_note.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.DrawingView
import ralretia.tech.pinit.util.PAINT_COLOR_PICKER
import ralretia.tech.pinit.util.PAINT_ERASE
import ralretia.tech.pinit.util.PAINT_MARKER
import ralretia.tech.pinit.util.PAINT_PENCIL
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class DrawNoteFragment : Hilt_DrawNoteFragment(R.layout.fragment_draw_note) {
    val TAG = "AppDebug"
    /**
     * Tool now in use; trackDraw maps it to a name, and the stroke listener checks it to tell
     * erasing from drawing.
     */
    var currentPaint = PAINT_PENCIL
    var currentColor: Int? = null
    /**
     * Set when a non-erase stroke starts; Done refuses to save while it is false.
     */
    var isDrew = false
    var dialog: MaterialDialog? = null
    /**
     * When true, addImages also adds an empty text line after the image.
     */
    var shouldAddDocument: Boolean = false
    var priority: Int = 0
    var shouldAddPrevious: Boolean = false
    var shouldAddNext: Boolean = false
    /**
     * Existing image group to extend; it stays null when the arguments carry none, and a new group
     * is created instead.
     */
    var imgContainer: ImageLineContainer? = null
    var trackingPen = "Pencil"
    var trackingColor = "#FFC90C"
    var trackingSize = 0F
    /**
     * Replaced on every save, so only the latest save coroutine is live; back navigation cancels
     * it.
     */
    var job: CompletableJob = Job()
    val viewModel: MainViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle and enabled from the start, so it takes the system
        // back press while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this@DrawNoteFragment, true) {
          onFragmentBackPressed()
        }

        MainActivity.logEventScreen("Note_Edit_Draw")

        // start init args
        arguments?.let { priority = it.getInt("CURRENT_PRIORITY") }
        // Bundle getters return 0 or false for missing keys, so a fragment opened without
        // arguments adds a new image group at priority 1 and nothing else.
        arguments?.let { shouldAddDocument = it.getBoolean("IS_MAX_PRIORITY") }
        arguments?.let { shouldAddPrevious = it.getBoolean("ADD_PREVIOUS") }
        arguments?.let { shouldAddNext = it.getBoolean("ADD_NEXT") }
        arguments?.let {
            val imgContainerParcelable = it.getParcelable<ImageLineContainer>("IMAGE_CONTAINER")
            if (imgContainerParcelable != null) {
                imgContainer = imgContainerParcelable
            }
        }
    }

    /**
     * Leaves only while the Done button shows the done label; otherwise the back press is consumed
     * and nothing happens.
     */
    private fun onFragmentBackPressed() {
        if (tvDone.text == getString(R.string.done)) {
            job.cancel()
            findNavController().popBackStack()
        }
    }

    /**
     * Both swipe directions are turned off and their handlers do nothing, so the drawing gestures
     * are not taken as page swipes.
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
            MainActivity.logEvent("Note_Edit_Draw_Back")
            onFragmentBackPressed()
        }
        ivChooseColor.setPreventDoubleClickScaleView(300) {
            setPaint(PAINT_COLOR_PICKER)
        }
        ivPencil.setPreventDoubleClick(300) {
            setPaint(PAINT_PENCIL)
        }
        ivMarker.setPreventDoubleClick(300) {
            setPaint(PAINT_MARKER)
        }
        ivErase.setPreventDoubleClick(300) {
            setPaint(PAINT_ERASE)
        }
        // The longer 2000 interval on Done guards against starting two saves from quick taps.
        tvDone.setPreventDoubleClickScaleView(2000) {
            if (!isDrew) {
                activity?.displayToast(getString(R.string.no_drawing_yet))
                return@setPreventDoubleClickScaleView
            }
            saveImage()
        }
        drawView.setListener(object : DrawingView.DrawingViewListener {
            override fun onStart() {
                hideAllPaintBox()
                // Erasing (PAINT_ERASE) alone does not count as drawing, so Done still reports
                // nothing drawn.
                if (currentPaint != PAINT_ERASE) isDrew = true
            }

            // While something has been drawn, the undo icon turns yellow when undo is possible and
            // goes back to plain when it is not.
            override fun canUndo(status: Boolean) {
                if (status) {
                    // Nothing drawn yet (only erasing): drop the stroke right away
                    if (!isDrew) {
                        drawView.undo()
                    } else {
                        ivUndo.setImageResource(R.drawable.ic_undo_yellow)
                    }
                } else {
                    ivUndo.setImageResource(R.drawable.ic_undo)
                }
            }

            // Redo is highlighted only when a redo is possible and something has been drawn.
            override fun canRedo(status: Boolean) {
                if (status && isDrew) {
                    ivRedo.setImageResource(R.drawable.ic_redo_yellow)
                } else {
                    ivRedo.setImageResource(R.drawable.ic_redo)
                }
            }
        })
        ivUndo.setPreventDoubleClickScaleView(300) {
            val bundle = Bundle()
            bundle.putString("Param", "Undo")
            MainActivity.logEvent("Note_Edit_Draw", bundle)
            drawView.undo()
        }
        ivRedo.setPreventDoubleClickScaleView(300) {
            val bundle = Bundle()
            bundle.putString("Param", "Redo")
            MainActivity.logEvent("Note_Edit_Draw", bundle)
            drawView.redo()
        }
        initPaintColor()
        initPaintSeekBar()
        initPaintDefaultProp()
    }

    /**
     * Logs the current tool, shows the loading dialog, then renders, writes and attaches the
     * image; on any exception it hides the dialog and shows the error as a toast.
     */
    private fun saveImage() {
        trackDraw()
        showLoadingDialog()
        job.cancel()
        job = Job()
        CoroutineScope(Dispatchers.IO + job).launch {
            try {
                // The bitmap is sized to the stroke bounds plus 100 px. For example, minX 200 and
                // maxX 500 give a width of 400.
                val bitmap = Bitmap.createBitmap(
                    drawView.getMaxX() - drawView.getMinX() + 100,
                    drawView.getMaxY() - drawView.getMinY() + 100,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // Drawing the view and navigating touch the UI, so this part runs on the main
                // thread, while the bitmap itself is allocated on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    // This shifts the strokes so that the left edge sits 50 px in, which splits
                    // the extra 100 px evenly. In the example, x=200 maps to 50 and x=500 maps to
                    // 350, leaving 50 px on each side.
                    canvas.translate(-drawView.getMinX() + 50f, -drawView.getMinY() + 50f)
                    drawView.draw(canvas)
                    val context = context
                    if (context != null) {
                        // Creates the PinIt subfolder if needed, because FileOutputStream fails
                        // when the parent directory is missing.
                        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/PinIt")
                        if (!file.exists()) {
                            file.mkdir()
                        }

                        // The millisecond timestamp in the file name gives each save its own file.
                        val file2Save = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PinIt/image" + System.currentTimeMillis())
                        val fileOutputStream = FileOutputStream(file2Save)
                        // PNG is lossless, so the quality value of 90 has no effect on the output.
                        fileOutputStream.use { bitmap.compress(Bitmap.CompressFormat.PNG, 90, it) }
                        (viewModel.viewState.value)?.selectedNote?.let {
                            // The image is attached only if the view state holds a selected note.
                            // Either way, the file has already been written by this point.
                            addImages(
                                it,
                                file2Save.path
                            )
                        }
                        // If the fragment has lost its context, none of this runs and the dialog
                        // stays visible.
                        hideLoadingDialog()
                        findNavController().popBackStack()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "saveImage: $e")
                withContext(Dispatchers.Main) {
                    hideLoadingDialog()
                    activity?.displayToast("Err $e")
                }
            }
        }
    }

    /**
     * Changes the note in place and returns nothing. The priorities are relative to the argument
     * value: with priority 3, a new image group gets 4 and the optional text line gets 5.
     */
    fun addImages(
        note: Note,
        path: String
    ) {
        if (imgContainer != null) {
            // ADD_PREVIOUS appends to the end of the group and ADD_NEXT inserts at the front, with
            // ADD_PREVIOUS checked first. If neither flag is set, the path is not added anywhere.
            if (shouldAddPrevious) {
                imgContainer!!.listImages.add(ImageLine(path))
            } else if (shouldAddNext) {
                imgContainer!!.listImages.add(0, ImageLine(path))
            }
        } else {
            note.images.add(
                ImageLineContainer(
                    arrayListOf(ImageLine(path)),
                    priority + 1,
                    true
                )
            )
        }

        // This is independent of the branch above, so it also runs when the image went into an
        // existing group.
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

    private fun toggleDone() {
        if (tvDone.text == getString(R.string.done)) {
            drawView.setEditable(false)
            tvDone.text = getString(R.string.save)
            hideAllPaintBox()
            llUndoRedo.visibility = View.GONE
            ivPencil.visibility = View.GONE
            ivMarker.visibility = View.GONE
            ivErase.visibility = View.GONE
            ivChooseColor.visibility = View.GONE
        } else {
            drawView.setEditable(true)
            tvDone.text = getString(R.string.done)
            llUndoRedo.visibility = View.VISIBLE
            ivPencil.visibility = View.VISIBLE
            ivMarker.visibility = View.VISIBLE
            ivErase.visibility = View.VISIBLE
            ivChooseColor.visibility = View.VISIBLE
        }
    }

    /**
     * The tool name is recomputed on each save, while the colour and size are sent as they
     * currently stand in the tracking fields.
     */
    fun trackDraw() {
        // PAINT_COLOR_PICKER (the colour chooser) has no pen name and is reported as a pencil.
        trackingPen = when(currentPaint){
            PAINT_PENCIL -> "Pencil"
            PAINT_MARKER -> "Marker"
            PAINT_ERASE -> "Erase"
            else -> "Pencil"
        }

        val bundle = Bundle()
        // The three values are joined with underscores into one parameter, for example
        // "Marker_#FFC90C_0.0".
        bundle.putString("Edit_Draw_Param", trackingPen + "_" + trackingColor + "_" + trackingSize)
        MainActivity.logEvent("Note_Edit_Draw", bundle)
    }
}
