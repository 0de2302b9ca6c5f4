/*
 * Drives adding pictures to a note from a camera app and from the gallery, and checks what happens
 * when the camera permission is denied or a photo is cancelled. Robolectric has no camera or
 * gallery, so the tests make the capture action resolvable, answer permission requests by hand,
 * write a small JPEG where the app asks for it, and hand the result back through the activity's
 * shadow. Each test clears FileProvider's cached roots before it starts and closes the app after
 * it ends. Results are checked on the note's image row, on disk and in the stored note.
 */
package ralretia.tech.pinit.ui.note

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.note.NoteScreens.click
import ralretia.tech.pinit.ui.note.NoteScreens.createNote
import ralretia.tech.pinit.ui.note.NoteScreens.leave
import ralretia.tech.pinit.ui.note.NoteScreens.lineAt
import ralretia.tech.pinit.ui.note.NoteScreens.openListedNote
import ralretia.tech.pinit.ui.note.NoteScreens.saveNewTextNote
import ralretia.tech.pinit.ui.note.NoteScreens.savedNote
import ralretia.tech.pinit.ui.note.NoteScreens.savedNotes
import ralretia.tech.pinit.ui.note.NoteScreens.settle
import ralretia.tech.pinit.ui.note.NoteScreens.settleLines
import ralretia.tech.pinit.ui.note.NoteScreens.tapBottomNav
import ralretia.tech.pinit.ui.note.NoteScreens.view
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusReportingActivity::class])
class NotePictureTest {

    @Before
    fun startAsANewProcess() = NoteScreens.clearFileProviderCache()

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun cameraPhotoIsStoredShownViewedFullScreenAndRemoved() {
        val activity = AppDriver.launch()
        // The note is saved, opened again and switched to edit mode before any picture is added.
        val note = openNoteForEditing(activity, "Holiday")
        // Registered before the photo option is tapped, so the app can find an app for the capture
        // intent.
        installApp(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        tapBottomNav(note, R.id.bottom_nav, R.id.choose_image)
        click(note, R.id.tvTakePhoto)
        // Granting the request lets the app go on and start the capture intent.
        answerPermissionRequest(activity, true)

        // Takes the capture intent the app started for a result.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // EXTRA_OUTPUT is the content URI the camera app is asked to write the photo to.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The URI is served by the app's FileProvider.
        assertEquals("owl.notes.notepad.notesappforandroid.notepadappforandroidfree.provider", output.authority)
        // The camera app writes the photo where it was asked to, then answers. The stream closes the descriptor it
        // writes to; closing the ParcelFileDescriptor as well needs java.io opened to Robolectric on this JDK.
        val descriptor = activity.contentResolver.openFileDescriptor(output, "w")!!
        FileOutputStream(descriptor.fileDescriptor).use { writeJpeg(it) }
        // The photo is already at the output URI, so the result carries an empty intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        settleLines(note)
        // Tapping OK stores the note with the new picture.
        click(note, R.id.tvEditOk, 2000)
        // OK stores the note on a background thread
        AppDriver.settleUntil("the picture to be stored") { savedNote(activity, "Holiday").images.isNotEmpty() }

        // Exactly one row of pictures holding exactly one picture, whose url is a file path.
        val path = savedNote(activity, "Holiday").images.single().listImages.single().url
        // The photo is kept in the app's own external Pictures/PinIt directory.
        assertTrue(path.startsWith(activity.getExternalFilesDir("${Environment.DIRECTORY_PICTURES}/PinIt")!!.path))
        assertTrue(File(path).length() > 0)
        AppDriver.settleUntil("the note to show the picture") {
            // Until the picture row exists, pictureInNote throws, which runCatching turns into
            // false.
            runCatching { pictureInNote(note).drawable != null }.getOrDefault(false)
        }
        val picture = pictureInNote(note)
        assertNotNull(picture.drawable)

        // Tapping the picture opens it full screen.
        picture.performClick()
        settle(2000)
        val full = AppDriver.currentFragment(activity) as FullImageFragment
        assertNotNull(view(full).findViewById<ImageView>(R.id.ivDisplay)!!.drawable)
        click(full, R.id.llDelete)
        // The delete option asks for confirmation in a dialog, and tvRemove confirms it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.tvRemove)!!.performClick()
        settle(2000)

        assertTrue(AppDriver.currentFragment(activity) === note)
        // Removing the picture also deletes its file from disk.
        assertFalse(File(path).exists())
        leave(activity, note)
        // After leaving, the stored note has no picture rows left.
        assertTrue(savedNote(activity, "Holiday").images.isEmpty())
    }

    @Test
    fun galleryPictureIsAddedToTheNote() {
        val activity = AppDriver.launch()
        val note = openNoteForEditing(activity, "Garden")
        val chosen = pickFromGallery(activity, note, "rose.jpg")
        AppDriver.settleUntil("the note to show the picture") {
            runCatching { pictureInNote(note).drawable != null }.getOrDefault(false)
        }
        assertNotNull(pictureInNote(note).drawable)
        leave(activity, note)

        // A gallery picture is stored as the chosen file's URI string, while a camera photo is
        // stored as a path.
        assertEquals(Uri.fromFile(chosen).toString(),
            savedNote(activity, "Garden").images.single().listImages.single().url)
    }

    @Test
    fun secondGalleryPictureJoinsTheRowOfTheFirst() {
        val activity = AppDriver.launch()
        val note = openNoteForEditing(activity, "Flowers")
        pickFromGallery(activity, note, "rose.jpg")
        pickFromGallery(activity, note, "tulip.jpg")

        // Both pictures are children of the first picture row rather than each starting a row of
        // its own.
        assertEquals(2, imagesInNote(note).childCount)
        leave(activity, note)
        // Storage agrees: one row holding two pictures.
        assertEquals(2, savedNote(activity, "Flowers").images.single().listImages.size)
    }

    @Test
    fun deniedCameraPermissionStartsNoCamera() {
        val activity = AppDriver.launch()
        val note = openNoteForEditing(activity, "Denied")
        installApp(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        tapBottomNav(note, R.id.bottom_nav, R.id.choose_image)
        click(note, R.id.tvTakePhoto)
        // The camera permission starts out denied.
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSelfPermission(android.Manifest.permission.CAMERA))
        answerPermissionRequest(activity, false)

        // startedActions drains every intent started for a result, so no capture intent may be
        // among them.
        assertFalse(startedActions(activity).contains(MediaStore.ACTION_IMAGE_CAPTURE))
        // The open note holds no picture even before it is stored.
        assertTrue(note.note.images.isEmpty())
    }

    @Test
    fun cancelledPhotoAddsNothingAndClosesANewPhotoNote() {
        val activity = AppDriver.launch()
        // One registration serves both halves of the test.
        installApp(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        // On a saved note the note stays open without a picture
        val note = openNoteForEditing(activity, "Cancelled")
        tapBottomNav(note, R.id.bottom_nav, R.id.choose_image)
        click(note, R.id.tvTakePhoto)
        answerPermissionRequest(activity, true)
        // A cancelled capture returns no data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        settle(1000)
        assertTrue(AppDriver.currentFragment(activity) === note)
        assertTrue(note.note.images.isEmpty())
        leave(activity, note)
        // Counted after the first note has been stored, so only the photo note's outcome can
        // change the count.
        val before = savedNotes(activity).size

        // A new photo note opens the camera at once, and cancelling it closes the note unsaved
        createNote(activity, R.id.add_camera_note)
        // No permission answer is needed here, because the camera permission was granted in the
        // first half.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        settle(2000)
        // Cancelling the photo closes the new note and goes back to the main screen.
        assertTrue(AppDriver.currentFragment(activity) is MainFragment)
        assertEquals(before, savedNotes(activity).size)
    }

    private fun startedActions(activity: MainActivity): List<String?> =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()

    private fun openNoteForEditing(activity: MainActivity, title: String): NoteFragment {
        saveNewTextNote(activity, title, "with a picture")
        val note = openListedNote(activity, title)
        // The tap switches the reopened note to edit mode.
        click(note, R.id.tvEditOk)
        return note
    }

    /** Picks a new picture file [name] in the gallery from the note's image chooser, and returns the file. */
    private fun pickFromGallery(activity: MainActivity, note: NoteFragment, name: String): File {
        tapBottomNav(note, R.id.bottom_nav, R.id.choose_image)
        click(note, R.id.tvChoosePhoto)
        // The request is answered only when the storage permission is not yet granted, so a second
        // pick in the same test finds no request waiting.
        if (activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            answerPermissionRequest(activity, true)
        }

        val pick = shadowOf(activity).nextStartedActivityForResult
        // The app starts a chooser whose EXTRA_INTENT is the actual ACTION_PICK intent for images.
        val pickIntent = pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PICK, pickIntent.action)
        assertEquals("image/*", pickIntent.type)
        // The file is written in the public Pictures directory, standing for a picture already in
        // the gallery.
        val chosen = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
        chosen.parentFile!!.mkdirs()
        chosen.outputStream().use { writeJpeg(it) }
        // The result is returned for the chooser intent and carries the file's URI as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        settleLines(note)
        return chosen
    }

    /** Makes [action] resolvable, as an installed app handling it would. */
    private fun installApp(activity: MainActivity, action: String) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.camera"
                name = "com.example.camera.CaptureActivity"
            }
        }
        // The package manager then resolves intents with this action to the registered activity.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(action), info)
    }

    /** Answers the last permission request as the user does in the system dialog. */
    private fun answerPermissionRequest(activity: MainActivity, grant: Boolean) {
        // The last request holds the permissions asked for and the request code to answer with.
        val request = shadowOf(activity).lastRequestedPermission
        // Granting on the application makes later checkSelfPermission calls return granted.
        if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same answer, in an array matching the request's
        // length.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        settle(1000)
    }

    private fun writeJpeg(out: OutputStream) {
        // A 64 by 48 image with each column a slightly different colour, written as JPEG through
        // the JVM's ImageIO.
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, 0x3366CC + x)
        ImageIO.write(image, "jpg", out)
    }

    private fun pictureInNote(note: NoteFragment): ImageView =
        imagesInNote(note).getChildAt(0).findViewById(R.id.ivImageNote)!!

    /** The pictures of the note's first row of pictures. */
    private fun imagesInNote(note: NoteFragment): RecyclerView {
        val lines = view(note).findViewById<RecyclerView>(R.id.rvNoteComponent)!!
        // The first adapter position with the image view type; first throws NoSuchElementException
        // when there is none.
        val position = (0 until lines.adapter!!.itemCount).first { lines.adapter!!.getItemViewType(it) == note.mAdapter.TYPE_IMAGE }
        return lineAt(note, position).findViewById(R.id.rvImageNote)!!
    }
}
