/*
 * Starts image selection from the gallery or capture with the camera, then passes the result to
 * addImageLine and hides the image chooser. For camera capture a temp file is created first and
 * its absolute path stored in currentPhotoPath; handlePhotoCaptured reads that path after the
 * camera returns. Gallery results pass the returned URI string instead of a file path.
 */
package ralretia.tech.pinit.ui.note

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.displayToast

/**
 * createTempFile adds a random suffix after the timestamp prefix; if storageDir is null, the JVM
 * default temp directory is used instead.
 */
private fun NoteFragment.createImageFile(): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
    val storageDir: File? = activity?.getExternalFilesDir("${Environment.DIRECTORY_PICTURES}/PinIt")
    Log.d(TAG, "storageDir " + storageDir)
    return File.createTempFile(
        "JPEG_${timeStamp}_",
        ".jpg",
        storageDir
    ).apply { currentPhotoPath = absolutePath }
}

fun NoteFragment.choosePhoto() {
    // The picker opens only when requestReadWritePermission returns true.
    if (requestReadWritePermission()) {
        Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
        }.also { intent ->
            val intentPickPhoto = Intent.createChooser(intent, getString(R.string.select_image))
            startActivityForResult(intentPickPhoto, REQUEST_SELECT_IMAGE)
        }
    }
}

fun NoteFragment.handleChoosePhotoResult(data: Intent?) {
    context?.apply {
        data?.data?.let {
            Log.i("hihihihihihi", "vao")
            // The content URI string is used as the image path, unlike camera capture, which
            // passes a file path.
            addImageLine(it.toString())
            showImageChooser(false)
        }
    }
}

fun NoteFragment.takePhoto() {
    if (requestCameraPermission()) {
        activity?.also { act ->
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // Ensure that there's a camera activity to handle the intent
                resolveActivity(act.packageManager)?.also {
                    // Create the File where the photo should go
                    val photoFile: File? = try {
                        createImageFile()
                    } catch (ex: IOException) {
                        act.displayToast(R.string.take_photo_failed)
                        null
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        // The authority must match a FileProvider declared by the app, or
                        // getUriForFile throws IllegalArgumentException.
                        val photoURI: Uri = FileProvider.getUriForFile(
                            act,
                            "owl.notes.notepad.notesappforandroid.notepadappforandroidfree.provider",
                            photoFile
                        )
                        putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        // this is the capture Intent, now carrying the output URI.
                        startActivityForResult(this, REQUEST_IMAGE_CAPTURE)
                    }
                }
            }
        }
    }
}

fun NoteFragment.handlePhotoCaptured(){
    // An image is added only when a capture path was recorded, but the chooser is hidden either
    // way.
    if(this.isCurrentPhotoPathInitialized) addImageLine(currentPhotoPath)
    showImageChooser(false)
}
