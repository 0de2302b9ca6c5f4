/*
 * Tests the drawing screen that opens from a note's Draw tab. The first test draws in a picked
 * colour with the pencil and the marker, checks undo and redo, inspects the paints recorded on a
 * Robolectric canvas, and then checks the saved PNG's size and that a second drawing joins the
 * same row of pictures. The second test shows that an eraser-only stroke saves nothing.
 * openDrawScreen creates a new text note unless one is passed in, and stroke replays an
 * eleven-point touch gesture.
 */
package ralretia.tech.pinit.ui.note.draw

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.skydoves.colorpickerview.ColorPickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.ImageContainerHolder
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.note.NoteFragment
import ralretia.tech.pinit.ui.note.NoteScreens
import ralretia.tech.pinit.util.DrawingView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DrawNoteTest {

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun drawnSketchIsSavedAsImageIntoTheNote() {
        val activity = AppDriver.launch()
        val draw = openDrawScreen(activity)
        val view = draw.requireView()
        val drawView = view.findViewById<DrawingView>(R.id.drawView)

        view.findViewById<View>(R.id.ivPencil).performClick()
        view.findViewById<SeekBar>(R.id.seekBarPencil).progress = 50
        view.findViewById<View>(R.id.ivChooseColor).performClick()
        AppDriver.settle(1000)
        // The colour is picked through the picker view itself, and the marker chosen next keeps
        // it.
        view.findViewById<ColorPickerView>(R.id.colorPicker).selectByHsvColor(Color.RED)
        AppDriver.settle(1000)
        stroke(drawView, 100f, 100f, 300f, 250f)
        view.findViewById<View>(R.id.ivMarker).performClick()
        stroke(drawView, 120f, 300f, 200f, 320f)

        // After undo the redo icon turns yellow because a stroke can be redone. After redo it goes
        // back to the plain icon because nothing is left to redo.
        view.findViewById<View>(R.id.ivUndo).performClick()
        assertEquals(R.drawable.ic_redo_yellow, drawableRes(view, R.id.ivRedo))
        view.findViewById<View>(R.id.ivRedo).performClick()
        assertEquals(R.drawable.ic_redo, drawableRes(view, R.id.ivRedo))
        // Both strokes are drawn in the picked colour: the pencil's, and the marker's translucent band
        val canvas = Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
        drawView.draw(canvas)
        val paints = (0 until shadowOf(canvas).pathPaintHistoryCount).map { shadowOf(canvas).getDrawnPathPaint(it) }
        assertTrue(paints.any { it.color == Color.RED && it.strokeWidth == 10f })
        // The marker's paint is the picked red with its alpha replaced by setAlphaComponent, at
        // width 15.
        assertTrue(paints.any { it.color == ColorUtils.setAlphaComponent(Color.RED, 178) && it.strokeWidth == 15f })

        view.findViewById<View>(R.id.tvDone).performClick()
        // Done returns to the note screen once the drawing has been saved.
        AppDriver.settleUntil("the drawing to be saved into the note") {
            AppDriver.currentFragment(activity) is NoteFragment
        }

        val note = AppDriver.currentFragment(activity) as NoteFragment
        // single() fails unless the note has exactly one image row holding exactly one picture.
        val path = note.note.images.single().listImages.single().url
        val file = File(path)
        assertTrue(file.path, file.path.contains("/Pictures/PinIt/image"))
        val bitmap = BitmapFactory.decodeFile(path)
        // The drawing's bounds (100..300 x 100..320) plus a 50 px margin on each side
        assertEquals(300, bitmap.width)
        assertEquals(320, bitmap.height)
        val list = note.requireView().findViewById<RecyclerView>(R.id.rvNoteComponent)
        // The picture row shows once the note's lines are rebuilt
        AppDriver.settleUntil("the note to show the picture") {
            (0 until list.childCount).any { list.getChildViewHolder(list.getChildAt(it)) is ImageContainerHolder }
        }

        // A second sketch drawn beside it joins the same row of pictures. (The note screen touches its view 500 ms
        // after it shows, so it is left only after that, at a person's pace.)
        AppDriver.settle(1000)
        // Passing the same note makes the second drawing go into it and not into a newly created
        // note.
        val second = openDrawScreen(activity, note)
        stroke(second.requireView().findViewById(R.id.drawView), 50f, 50f, 80f, 90f)
        second.requireView().findViewById<View>(R.id.tvDone).performClick()
        AppDriver.settleUntil("the drawing to be saved into the note") {
            AppDriver.currentFragment(activity) is NoteFragment
        }
        // The note still has one image row, now with two pictures. The first path is kept and both
        // files are on disk.
        val row = note.note.images.single().listImages
        assertEquals(2, row.size)
        assertTrue(row.any { it.url == path } && row.all { File(it.url).exists() })
    }

    @Test
    fun doneWithNothingDrawnSavesNothing() {
        val activity = AppDriver.launch()
        val draw = openDrawScreen(activity)
        val view = draw.requireView()

        // Erasing alone is not drawing
        view.findViewById<View>(R.id.ivErase).performClick()
        // The eraser stroke covers 100,100 to 200,200 on an empty view.
        stroke(view.findViewById(R.id.drawView), 100f, 100f, 200f, 200f)
        view.findViewById<View>(R.id.tvDone).performClick()
        AppDriver.settle(1000)

        // The toast text and the fact that the drawing screen stays open show that Done was
        // refused.
        assertEquals(draw.getString(R.string.no_drawing_yet), ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.currentFragment(activity) is DrawNoteFragment)
        // Back leaves the drawing screen without saving, so the note ends with no images.
        view.findViewById<View>(R.id.ivBack).performClick()
        AppDriver.settle(1000)
        val note = AppDriver.currentFragment(activity) as NoteFragment
        assertTrue(note.note.images.isEmpty())
    }

    /**
     * The default argument creates a new text note each time the caller gives none. Selecting the
     * Draw item in the bottom navigation opens the drawing screen.
     */
    private fun openDrawScreen(
        activity: MainActivity,
        note: NoteFragment = NoteScreens.createNote(activity, R.id.add_text_note)
    ): DrawNoteFragment {
        note.requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.draw
        AppDriver.settle(2000)
        AppDriver.settleUntil("the drawing screen") { AppDriver.currentFragment(activity) is DrawNoteFragment }
        return AppDriver.currentFragment(activity) as DrawNoteFragment
    }

    /**
     * Sends DOWN at the start point, ten MOVEs at each tenth of the way, and UP at the end, with
     * event times 10 ms apart and UP at 120 ms. For example, from x 100 to 300 the fifth move is
     * at x 200.
     */
    private fun stroke(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0))
        for (i in 1..10) {
            val x = x1 + (x2 - x1) * i / 10
            val y = y1 + (y2 - y1) * i / 10
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0))
        AppDriver.settle(500)
    }

    /**
     * Robolectric's drawable shadow gives the resource id the drawable was created from, so the
     * icon can be compared by resource.
     */
    private fun drawableRes(view: View, id: Int) =
        shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId
}
