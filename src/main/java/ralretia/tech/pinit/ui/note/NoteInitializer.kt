/*
 * Extension functions on NoteFragment set up and run the single-note screen. init wires blur,
 * click and text listeners, the list of note lines and the bottom bar, then starts two observers.
 * The view-state observer loads a newly selected note into the title and time label and picks view
 * or edit mode; for a note created under 2000 ms ago it opens the recorder, the camera or the
 * keyboard. Every mode change flips the Edit/OK button, the title field and the bottom bar, then
 * updateProperties rebuilds the line list off the main thread behind the isUpdatingLines flag. The
 * option and share menus share blurSub3, mask3 and showdialogShare, sharing goes out as text or as
 * a PNG screenshot through the cache and a FileProvider, and swapItemInNote writes reordered
 * priorities back into the note.
 */
package ralretia.tech.pinit.ui.note

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.doOnPreDraw
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomnavigation.BottomNavigationView

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.LabelAdapter
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.BaseItem
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.common.DialogYesNoCallbackInterface
import ralretia.tech.pinit.ui.common.displayDialogAttention
import ralretia.tech.pinit.ui.common.displayYesNoDialog
import ralretia.tech.pinit.util.ItemMoveCallback
import ralretia.tech.pinit.util.SwipeView
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.show

/**
 * The set-up steps run in a fixed order, with subscribeObserver last. When the observers first
 * deliver state, the adapter from initRecyclerView and the click listeners from initListener
 * already exist.
 */
fun NoteFragment.init(){
    initBlur()
    initListener()
    initRecyclerView()
    initBottomNav()
    subscribeObserver()
}

/**
 * Two observers run here. The first copies raw data results into the view state. The second turns
 * the view state into screen changes.
 */
private fun NoteFragment.subscribeObserver(){
    // Only non-null fields of the payload are forwarded to the setters. A result carrying just a
    // note, or just a view type, leaves the other part of the state as it was.
    viewModel.dataState.observe(viewLifecycleOwner){
        it?.data?.let {
            it.selectedNote?.let {
                viewModel.setSelectedNote(it)
            }
            it.viewType?.let {
                viewModel.setViewType(it)
            }
        }
    }


    // One emission can carry both a selected note and a view type. The note part runs first, and
    // it may post a new SetViewType that arrives in a later emission.
    viewModel.viewState.observe(viewLifecycleOwner){
        val selectedNote = it.selectedNote
        if(selectedNote != null){
            // updateColor runs on every emission that holds a note, even when it is the note
            // already shown.
            updateColor()
            Log.d("ProcessDeath","isNoteInit: $isNoteInitialized")
            // When the same note comes back, by Note equality, only the last-edit label is
            // refreshed. The title text and the current mode are not reset, so edits in progress
            // survive repeated emissions.
            if(isNoteInitialized && note == selectedNote){
                // The pattern yields an abbreviated month, a two-digit day, 12-hour time and an
                // AM/PM marker. capitalize only uppercases the first character, which matters in
                // locales whose month abbreviations are lowercase.
                requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.last_edit) + SimpleDateFormat("MMM dd hh:mm a").format(note.modifiedAt).capitalize()
            }else{
                Log.d(TAG,"Updating selected note $selectedNote")
                // This is a different note, or the first one this screen has shown. It is adopted
                // and the mode is chosen below.
                note = selectedNote
                Log.d(TAG, "lastStateViewType $lastStateViewType")
                // A new note always opens in edit mode (false). An existing note reuses
                // lastStateViewType, so the screen keeps its last mode. With no mode recorded yet
                // it falls back to view mode (true).
                if(isCreatingNewNote){
                    viewModel.setStateEvent(MainStateEvent.SetViewType(false))
                } else {
                    lastStateViewType?.let {
                        viewModel.setStateEvent(MainStateEvent.SetViewType(viewType = it))
                    } ?: viewModel.setStateEvent(MainStateEvent.SetViewType(true))
                }


                requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.last_edit) + SimpleDateFormat("MMM dd hh:mm a").format(note.modifiedAt).capitalize()

                // Titles equal to one of the four bracketed placeholders, such as "[" + check_list
                // text + "]", are not copied into the title field. For these notes the field is
                // left as it was.
                if (note.title != "["+ getString(R.string.check_list) + "]" && note.title != "["+ getString(R.string.voice_note) + "]" && note.title != "["+ getString(R.string.text_note) + "]"  && note.title != "["+ getString(R.string.image_note) + "]"){
                    // The stored title is no edit by the user, so the title watcher's flags are kept.
                    val (titleEdited, toSave) = isTitleEdited to shouldSaveNote
                    requireView().findViewById<EditText>(R.id.edtTitle).setText(note.title)
                    // setText reports the whole replacement as one change with a non-zero count,
                    // so onTextChanged raises both flags. Restoring the saved pair here cancels
                    // that.
                    isTitleEdited = titleEdited
                    shouldSaveNote = toSave
                }


                //for note with title = [Voice note] or [Image note], nav to record fragment or camera fragment
                if (note.title == "[" + getString(R.string.voice_note) + "]" && note.style == "Voice note" && System.currentTimeMillis() - note.createdAt < 2000){
                    // This branch needs all three: the voice placeholder title, style "Voice
                    // note", and an age under 2000 ms. Opening an older voice note later therefore
                    // does not reopen the recorder.
                    navRecordFragment(true)
                }
                else if (note.title == "[" + getString(R.string.image_note) + "]" && note.style == "Image note" && System.currentTimeMillis() - note.createdAt < 2000){
                    // The fake camera view is shown and the camera flag set before takePhoto
                    // starts, under the same title, style and age test as the voice branch.
                    requireView().findViewById<View>(R.id.fakeCameraView).show(true)
                    isCreatingNewCameraNote = true
                    takePhoto()
                }else {
                    // Any other note younger than 2000 ms opens with the keyboard up. Older notes
                    // open without it.
                    if (System.currentTimeMillis() - note.createdAt < 2000){
                        stateChangeListener.showKeyboard(true)
                    }
                }

            }

        }

        // true is view (read-only) mode and false is edit mode, as the two branches show. Playback
        // is stopped on every mode change.
        it.viewType?.let { viewType ->
            stopPlaying()
            // The recorded mode is also read by the double-tap handler, the viewShowKeyboard tap
            // and the note branch above.
            lastStateViewType = viewType
            Log.d(TAG, "NoteInit $viewType")
            if(viewType){
                stateChangeListener.showKeyboard(false)

                requireView().findViewById<TextView>(R.id.tvEditOk).text = getString(R.string.edit)
                // Typeface.create(existing, style) keeps the current family and changes only the
                // weight. Edit is shown in normal weight and OK in bold.
                requireView().findViewById<TextView>(R.id.tvEditOk).typeface = Typeface.create(requireView().findViewById<TextView>(R.id.tvEditOk).typeface, Typeface.NORMAL)
                // The title field is disabled in view mode so it cannot be typed into.
                requireView().findViewById<EditText>(R.id.edtTitle).isEnabled = false
                hideAllBottomNav()
            }else{
                MainActivity.logEventScreen("Note_edit_show")
                 requireView().findViewById<TextView>(R.id.tvEditOk).text = getString(R.string.ok)
                 requireView().findViewById<TextView>(R.id.tvEditOk).typeface = Typeface.create(requireView().findViewById<TextView>(R.id.tvEditOk).typeface, Typeface.BOLD)
                // The title is re-enabled 1000 ms later rather than at once. The empty catch
                // absorbs the IllegalStateException that requireView throws if the view is gone by
                // then.
                Handler().postDelayed({
                    try {
                        requireView().findViewById<EditText>(R.id.edtTitle)?.isEnabled = true
                    }catch (e: Exception){}
                }, 1000)
                // The bottom bar is visible only in edit mode. The view branch hides it through
                // hideAllBottomNav.
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).visibility = View.VISIBLE
            }
            // The list is rebuilt so every line's editability matches the new mode.
            updateProperties(viewType)
        }
    }

}

/**
 * This returns at once while a rebuild is in progress or while isExceptionInitialized is false. In
 * that case the call is dropped, not queued.
 */
fun NoteFragment.updateProperties(isViewType: Boolean){
        Log.d(TAG,"updateProperties: calling")
        if(isUpdatingLines || !isExceptionInitialized) return
        //lock, here on the calling thread, so a second call before the rebuild starts is skipped
        isUpdatingLines = true
        Log.d(TAG,"updateProperties: called")
        //get list
        CoroutineScope(Dispatchers.Default)
            .launch(coroutineExceptionHandler) {
                    // Lines are gathered on Dispatchers.Default. The stopPlaying call hops to Main
                    // first and the coroutine waits for it to finish.
                    withContext(Main) {
                        stopPlaying()
                    }
                    // Every rebuild of a note that holds audio or images marks it for saving, even
                    // when nothing was edited.
                    if(note.audioRecords.size > 0 || note.images.size > 0){
                        shouldSaveNote = true
                    }

                    // Lines are added as documents, audio, images, then check list. This is only
                    // the input order handed to sortListAndSubmit.
                    val mList = ArrayList<BaseItem>()


                    note.documents.let {documentLines ->
                        if (documentLines.size > 0) {
                            mList.addAll(documentLines)
                        }
                    }

                    note.audioRecords.let { audioLines ->
                        if (audioLines.size > 0) {
                            mList.addAll(audioLines)
                        }
                    }


                    note.images.let { imageLines ->
                        if (imageLines.size > 0) {
                            mList.addAll(imageLines)
                        }
                    }

                    note.checkList.let { checkableLines ->
                        if (checkableLines.size > 0) {
                            mList.addAll(checkableLines)
                        }
                    }

                    // Each line's editable flag is the inverse of the mode. For example, view mode
                    // (true) makes every line read-only (false).
                    mList.forEach {
                        it.isItemEditable = !isViewType
                    }

                    sortListAndSubmit(mList)

                    // The lock stays held for 800 ms after submitting. Any updateProperties call
                    // in that window returns early and does not rebuild.
                    delay(800)

                    //unlock
                    isUpdatingLines = false
                    // isInsertingImage is cleared together with the lock, once the rebuild and its
                    // 800 ms wait have passed.
                    isInsertingImage = false
        }

}

@SuppressLint("ClickableViewAccessibility")
private fun NoteFragment.initListener(){

    requireView().findViewById<SwipeView>(R.id.swipeView).setListener(object : SwipeView.SwipeViewListener{
        override fun onSwipeLeft() {

        }

        override fun onSwipeRight() {

        }

        // A double tap is logged every time, but it only switches to edit mode when the screen is
        // in view mode (true). In edit mode, or before any mode is known, nothing changes.
        override fun onDoubleClick() {
            val bundle = Bundle()
            bundle.putString("Edit_Mode","DoubleTap")
            MainActivity.logEvent("Edit_Mode", bundle)

            if(lastStateViewType == true) viewModel.setStateEvent(MainStateEvent.SetViewType(false))
        }

    })


    //back pressed
    requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300){
        //tracking
        val bundle = Bundle()
        bundle.putString("Note_View_Back", "Clicked")
        MainActivity.logEvent("Note_View_Back", bundle)

        onFragmentBackPressed()
    }


    requireView().findViewById<View>(R.id.viewShowKeyboard).setPreventDoubleClick(300){
        // The keyboard opens only in edit mode. In view mode, or while lastStateViewType is still
        // null, the tap does nothing.
        if(lastStateViewType == false){
            stateChangeListener.showKeyboard(true)
        }
    }

    //ivSetting
    requireView().findViewById<ImageView>(R.id.ivNoteSetting).setPreventDoubleClickScaleView(300){
        //tracking
        val bundle = Bundle()
        bundle.putString("Note_View_Setting", "Clicked")
        MainActivity.logEvent("Note_View_Setting", bundle)


        goToNoteSetting()
    }

    requireView().findViewById<EditText>(R.id.edtTitle).setOnFocusChangeListener { _, hasFocus ->
        if(hasFocus){
            currentPriority = maxPriority()
            showBottomNavText(false)
        }

    }



    requireView().findViewById<EditText>(R.id.edtTitle).addTextChangedListener(object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A callback where start, before and count are all zero is ignored. Typing one
            // character at position 5 gives start 5, before 0 and count 1, which marks the note as
            // edited and to be saved.
            if((start != 0 || before != 0 || count != 0)){
                shouldSaveNote = true
                isTitleEdited = true
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }

    })



    //note ok
    requireView().findViewById<TextView>(R.id.tvEditOk).setPreventDoubleClickScaleView(500) {
        Log.d(TAG,"initListener: $shouldSaveNote")
        // The button's own text picks the branch. "OK", set when edit mode is entered, means the
        // user is editing, so the tap saves and returns to view mode. "Edit" switches to edit
        // mode.
        if(requireView().findViewById<TextView>(R.id.tvEditOk)?.text== getString(R.string.ok)){
            // trackingIsEdited only chooses the analytics parameter. It is reset to false each
            // time edit mode is entered through this button.
            if(trackingIsEdited){
                val edited = Bundle()
                edited.putString("Note_Edit_Ok_Param", "Edited")
                MainActivity.logEvent("Note_Edit_Ok", edited)
            }else{
                val noEdit = Bundle()
                noEdit.putString("Note_Edit_Ok_Param", "No Edit")
                MainActivity.logEvent("Note_Edit_Ok", noEdit)
            }

            // The save runs only when something raised shouldSaveNote. It runs in its own IO
            // coroutine, so the switch to view mode below does not wait for it.
            if(shouldSaveNote){
                CoroutineScope(IO).launch{
                    saveNote()
                }
            }
            // When the note was never initialized, this only logs a diagnostic event. The mode
            // change still happens.
            if(!isNoteInitialized){
                val data = android.os.Bundle();
                data.putString("tvEditOk", "Note not initialized")
                MainActivity.logEvent("Dev_Test",data);
            }

            viewModel.setStateEvent(MainStateEvent.SetViewType(viewType = true))

            // The label takes the current clock rather than note.modifiedAt, because the save
            // above may not have finished yet.
            requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.last_edit) + SimpleDateFormat("MMM dd hh:mm a").format(System.currentTimeMillis()).capitalize()

        }else{

            MainActivity.logEventScreen("Note_edit_show")
            val noEdit = Bundle()
            noEdit.putString("Edit_Mode", "EditClicked")
            MainActivity.logEvent("Edit_Mode", noEdit)


            // The flag is cleared on entering edit mode, so the next OK reports only edits made in
            // this session.
            trackingIsEdited = false
            viewModel.setStateEvent(MainStateEvent.SetViewType(viewType = false))
        }
    }

    //prevent choose image, avoid call on click item
    requireView().findViewById<ConstraintLayout>(R.id.imageChooserContainer).setPreventDoubleClick(500){
        showImageChooser(false)
    }


    //choose to take photo
    requireView().findViewById<TextView>(R.id.tvTakePhoto).setPreventDoubleClickScaleView(300){
        takePhoto()
    }

    //choose to pick image
   requireView().findViewById<TextView>(R.id.tvChoosePhoto).setPreventDoubleClickScaleView(300){
        choosePhoto()
    }

    //cancel showing image chooser
    requireView().findViewById<TextView>(R.id.tvCancelPhoto).setPreventDoubleClickScaleView(300){
        showImageChooser(false)
    }

    //more
    requireView().findViewById<ImageView>(R.id.ivMore).setPreventDoubleClickScaleView(300){
        showNoteOptionMenu(true)
    }

    //hide option menu when clicking its background
   requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2).setPreventDoubleClickScaleView(500){
        showNoteOptionMenu(false)
    }

    //cancel option menu
    requireView().findViewById<TextView>(R.id.tvCancelNoteOption2).setPreventDoubleClickScaleView(300){
        showNoteOptionMenu(false)
    }

    //show note detail
    requireView().findViewById<TextView>(R.id.tvNoteDetail2).setPreventDoubleClickScaleView(300){
        showDialogDetailNote(note)
    }

    //show delete dialog
    requireView().findViewById<TextView>(R.id.tvDelete2).setPreventDoubleClickScaleView(300){
        showDialogDeleteNote(note)
    }

    //send note to owl mode
    requireView().findViewById<TextView>(R.id.tvNoteOwl2).setPreventDoubleClickScaleView(300){

        // The private-folder toggle needs a stored passcode. When the PASSCODE lookup returns its
        // default, the create-passcode dialog opens instead.
        if(sharedPreferences.getString("PASSCODE", "") != ""){
            // isOwl changes only in memory. It is persisted when a later save runs with
            // shouldSaveNote set.
            note.isOwl = !note.isOwl
            shouldSaveNote = true
            Toast.makeText(context,"Sucess",Toast.LENGTH_SHORT).show()
        }else{
            displayCreatePassCodeDialog()
        }
        // The option menu closes in both branches.
        showNoteOptionMenu(false)
    }

    requireView().findViewById<TextView>(R.id.tvShare2).setPreventDoubleClickScaleView(300){
        // Both menus use blurSub3 and mask3. The options menu must be hidden before the share menu
        // is shown, so the blur and mask end up enabled.
        showNoteOptionMenu(false)
        showNoteOptioShare(true)
    }

    requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu).setPreventDoubleClick(300){
        showNoteOptioShare(false)
    }


    requireView().findViewById<TextView>(R.id.tvCancelNoteShare).setPreventDoubleClickScaleView(300){
        showNoteOptioShare(false)
    }

    //btnShareAsText
    requireView().findViewById<TextView>(R.id.tvShare_astext).setPreventDoubleClickScaleView(300){
        // Check-list lines come first: each is "[✓] " or "[  ] " plus its text stripped of HTML,
        // joined by newlines. For two items with only the first checked, "Milk" and "Eggs" become
        // "[✓] Milk\n[  ] Eggs". An empty list gives the range 0..-1, which is empty, so titles
        // stays blank.
        showNoteOptioShare(false)
        var titles = "";
        var texts = "";
        val intent = Intent(Intent.ACTION_SEND);
        val title: String? = note.title
        val documentsLine = note.documents
        val checkList = note.checkList
        val n = checkList.size - 1
        for ( i in 0..n) {
            if (i == 0) {
                if (checkList[i].isChecked) {
                    titles = ("[✓] " + stripHtml(checkList[i].text))
                } else {
                    titles = ("[  ] " + stripHtml(checkList[i].text))
                }
            } else {
                if (checkList[i].isChecked) titles = "$titles\n[✓] ${stripHtml(checkList[i].text)}" else titles = "$titles\n[  ] ${stripHtml(checkList[i].text)}"
            }
        }

        // Documents follow the same pattern using textRaw: the first line alone, every later one
        // after a newline.
        var m: Int = documentsLine.size - 1
        for (i in 0..m) {
            if (i == 0) texts = note.documents[i].textRaw.toString() else texts = "$texts\n${note.documents[i].textRaw}"
        }
        // The shared text is a header line, a "Title:" line, a blank line, the check-list block,
        // then the documents block. The title also goes out as the subject.
        val annouce = "Shared by Owl Note \nTitle: $title \n\n$titles \n$texts"
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, annouce)
        // createChooser always shows the picker, even when one app is the default for plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.share_as_text)))
    }

    //btnShareAsImage
    requireView().findViewById<TextView>(R.id.tvShare_asimage).setPreventDoubleClickScaleView(300){
        // The overlay is shown and its title copied from the title field first. The capture is
        // posted 200 ms later, so swipeView is drawn after these changes have been laid out. The
        // overlay is hidden and the share menu closed right after.
        requireView().findViewById<RelativeLayout>(R.id.ivScreenshot_show).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).text = requireView().findViewById<EditText>(R.id.edtTitle).text.toString()
        Handler().postDelayed({
        val newView = requireView().findViewById<SwipeView>(R.id.swipeView)
        takeScreenshot(newView);
        requireView().findViewById<RelativeLayout>(R.id.ivScreenshot_show).visibility = View.GONE;
        showNoteOptioShare(false);
        },200)
    }

}
/**
 * On API 24 and up, the two-argument form with legacy mode is used. Older versions use the
 * one-argument form. Either way tags are removed and entities decoded, so "<b>Milk</b> &amp; eggs"
 * becomes "Milk & eggs".
 */
fun NoteFragment.stripHtml(html: String): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            html,
            Html.FROM_HTML_MODE_LEGACY
        ).toString()
    } else Html.fromHtml(html).toString()
}

/**
 * Every image share writes to this single top-level name, so each new share replaces the previous
 * file.
 */
var fileName = "img";

/**
 * This writes the bitmap as cacheDir/images/<fileName>.png and returns the images directory, not
 * the file; getImageUri adds the file name later. mFile is set before any write, so the directory
 * is returned even when the write then throws an IOException.
 */
fun NoteFragment.saveImgToCache(bitmap: Bitmap, name: String): File? {
    var mFile: File? = null
    try {
        val cachePath = File(requireContext().cacheDir, "images")
        mFile = cachePath;
        // File.delete removes a directory only when it is empty. mkdirs then makes sure the
        // directory exists either way.
        if (cachePath.exists()) {
            cachePath.delete()
        }
        cachePath.mkdirs();
        val path = "$cachePath/$fileName.png"; // overwrites this image every time
        val stream = FileOutputStream(path);  // creates your new image here
        // PNG is lossless, so the quality value of 100 is ignored for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    } catch (e: IOException) { // Catch the exception
        Log.e(TAG, "saveImgToCache error: $bitmap", e)
    }
    return mFile;
}

/**
 * The bitmap must be non-null. A null one leaves file null, and the !! then throws a
 * NullPointerException.
 */
fun NoteFragment.saveToCacheAndGetUri(bitmap: Bitmap?,name: String?) : Uri{
    // get the image from path
    val file  = bitmap?.let { saveImgToCache(it, name.toString()) }
    // now we will get the uri using the file
    return getImageUri(file!!,name);
}

// using FileProvider class to get the uri
fun NoteFragment.getImageUri(fileDir: File, name: String?): Uri {
    // name of the image file with extension
    val imageName = "$fileName.png"
    // create a File object with the path using parent dir and child name
    val file = File(fileDir,imageName)
    // use the FileProvider to get a content URI
    return FileProvider.getUriForFile(
        requireContext(),requireContext().packageName.toString() + ".provider",file)
}

/**
 * The view is drawn into a bitmap of its current size, prefilled with the note color so
 * transparent areas take that color, then shared as a PNG. The view must already be laid out,
 * because createBitmap rejects a zero width or height.
 */
fun NoteFragment.takeScreenshot(view: View) {
    // draw the view onto a bitmap filled with the note color
    val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(screenshot)
    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color. Any other form of
    // note.color makes it throw IllegalArgumentException.
    canvas.drawColor(Color.parseColor(note.color))
    view.draw(canvas)

    // create a share intent
    val intent =  Intent(Intent.ACTION_SEND);
    // set type as image
    intent.setType("image/png")
    // add flags
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // put the image as extra
    intent.putExtra(Intent.EXTRA_STREAM,
        saveToCacheAndGetUri(screenshot, fileName))
    // start the share activity
    requireContext().startActivity(Intent.createChooser(intent, "share image"))
}

/**
 * blurSub4 is enabled before the attention dialog opens. The positive action navigates only while
 * noteFragment is the current destination. Navigation throws when an action is not available from
 * the current destination, so this check prevents that after the screen has changed.
 */
@SuppressLint("InflateParams")
fun NoteFragment.displayCreatePassCodeDialog(){
    requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(true)
    context?.let {
        it.displayDialogAttention({
            val destinationId = navController.currentDestination?.id
            if (destinationId == R.id.noteFragment){
                navController.navigate(R.id.action_noteFragment_to_createPassCodeFragment)
            }
        },{
        })
    }

}


/**
 * The options menu is closed and blurSub4 enabled before the yes/no dialog. The dismiss callback
 * posts Events.HideBlur on the default EventBus. note.title must be non-null, because the !! in
 * the message throws otherwise.
 */
private fun NoteFragment.showDialogDeleteNote(note: Note) {
    showNoteOptionMenu(false)
    requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(true)
    activity?.let { it ->
        it.displayYesNoDialog(object :
            DialogYesNoCallbackInterface {
            override fun onPositiveClick() {
                //delete note, refresh the list and go back
                viewModel.setStateEvent(
                    MainStateEvent
                        .DeleteNote(note)
                )
                // After the delete, the list matching the current mode is reloaded, private notes
                // or normal ones. The screen that the pop-back returns to then shows the right
                // set.
                if (commonViewModel.isOwlMode){
                    viewModel.setStateEvent(
                        MainStateEvent
                            .GetOwlNotes
                    )
                }else{
                    viewModel.setStateEvent(
                        MainStateEvent
                            .GetNotes
                    )
                }

                // The pop-back runs right after posting the events and does not wait for the
                // delete to complete.
                findNavController().popBackStack()
            }

            override fun onDismiss() {
                EventBus.getDefault().post(
                    Events.HideBlur()
                )
            }

        },
            getString(R.string.are_you_sure_delete) + note.title!!
        )
    }
}

@SuppressLint("InflateParams")
private fun NoteFragment.showDialogDetailNote(note: Note) {
    showNoteOptionMenu(false)
    requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(true)
    context?.let {
        val dialog = MaterialDialog(it).customView(
            R.layout.dialog_detail_note,
            LayoutInflater.from(context).inflate(R.layout.dialog_detail_note, null, false),
            false, true, false, false
        )
        dialog.getCustomView().findViewById<TextView>(R.id.tvTitle).text = note.title
        // The created date uses day, full month name and four-digit year. The reminder below also
        // adds a 12-hour time.
        dialog.getCustomView().findViewById<TextView>(R.id.tvCreatedAt).text = SimpleDateFormat("dd MMMM yyyy").format(note.createdAt)

        // A remindAt of -1L shows the no-reminder text. Any other value is formatted as a time and
        // date.
        if(note.remindAt == -1L){
            dialog.getCustomView().findViewById<TextView>(R.id.tvReminder).text = getString(R.string.no_reminder)
        }else{
            dialog.getCustomView().findViewById<TextView>(R.id.tvReminder).text = SimpleDateFormat("hh:mm a dd MMMM, yyyy").format(note.remindAt)
        }

        //label
        dialog.getCustomView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // apply returns the RecyclerView itself, so the adapter assignment below goes to the
            // same list that just got a horizontal layout manager.
            layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
        }
            .adapter = LabelAdapter().apply {
            submitList(note.labels)
        }


        dialog.onShow(LandingAnimation)
        dialog.onDismiss(HideBlurTakingOff)
        dialog.onCancel(TakingOffAnimation)

        dialog.show()
    }
}

/**
 * Two BlurViews are set up over the same root at radius 2.5f, with auto-update off, and both start
 * disabled. The menus in this file toggle blurSub3, and the dialogs enable blurSub4.
 */
fun NoteFragment.initBlur(){
    /* init blur view */
    // init blur view
    val radius = 2.5f
    val decorView = requireActivity().window.decorView
    // Activity's root View. Can also be root View of your layout
    val rootView = decorView.findViewById<View>(owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.bgNoteBody) as ViewGroup

    // set background, if your root layout doesn't have one
    val windowBackground = decorView.background
    requireView().findViewById<BlurView>(R.id.blurSub3).setupWith(rootView)
        .setFrameClearDrawable(windowBackground) // Optional
        .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        .setBlurRadius(radius)
        .setHasFixedTransformationMatrix(false) // Optional
        .setBlurAutoUpdate(false)

    requireView().findViewById<BlurView>(R.id.blurSub3).setBlurEnabled(false)



    requireView().findViewById<BlurView>(R.id.blurSub4).setupWith(rootView)
        .setFrameClearDrawable(windowBackground) // Optional
        .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        .setBlurRadius(radius)
        .setHasFixedTransformationMatrix(false)
        .setBlurAutoUpdate(false)

    requireView().findViewById<BlurView>(R.id.blurSub4).setBlurEnabled(false)
}

/**
 * Nothing happens until the note is initialized. Showing the menu forces view mode, raises
 * showdialogShare and relabels the private-folder option, and only then stops if the menu is
 * already visible, so the slide-in is not replayed. Hiding lowers the flag first and stops if the
 * menu is already gone.
 */
fun NoteFragment.showNoteOptionMenu(isShow: Boolean){
    if(!isNoteInitialized) return
    if(isShow){
        viewModel.setStateEvent(
            MainStateEvent.SetViewType(viewType = true)
        )


        showdialogShare = true

        //get the right text
        if(note.isOwl){
            // The label is set before the visibility check, so it matches isOwl even when the menu
            // was already open.
            requireView().findViewById<TextView>(R.id.tvNoteOwl2).text = requireContext().getString(R.string.remove_from_private_folder)
        }else{
            requireView().findViewById<TextView>(R.id.tvNoteOwl2).text = requireContext().getString(R.string.send_to_private_folder)

        }

        if( requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2).visibility == View.VISIBLE) return

        //hide keyboard
        stateChangeListener.showKeyboard(false)
        //show menu
        requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2).visibility = View.VISIBLE
        //animate option menu
        YoYo.with(
            Techniques.SlideInUp
        ).duration(300).playOn(requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2))

        requireView().findViewById<View>(R.id.mask3).show(true)
        requireView().findViewById<BlurView>(R.id.blurSub3).setBlurEnabled(true)
    }else{

        showdialogShare = false
        // The blur and mask are removed at once, but the menu becomes GONE only in onEnd, after
        // its 500 ms slide-out has played.
        if( requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2).visibility == View.GONE) return

        //remove blur & hide option menu
        YoYo.with(
            Techniques.SlideOutDown
        ).duration(500)
            .onEnd {
                requireView().apply {
                    findViewById<ConstraintLayout>(R.id.noteOptionMenu2)?.visibility = View.GONE
                }
            }.playOn(requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu2))
        //hide blur
        requireView().findViewById<BlurView>(R.id.blurSub3).setBlurEnabled(false)
        requireView().findViewById<View>(R.id.mask3).show(false)
    }
}

/**
 * This mirrors showNoteOptionMenu for the share menu, but without the initialization check and
 * without switching modes. It shares showdialogShare, mask3 and blurSub3 with the option menu.
 */
fun NoteFragment.showNoteOptioShare(isShow: Boolean){

    if(isShow){
        showdialogShare = true
        if( requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu).visibility == View.VISIBLE) return

        //hide keyboard
        stateChangeListener.showKeyboard(false)
        //show menu
        requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu).visibility = View.VISIBLE
        //animate share menu
        YoYo.with(
            Techniques.SlideInUp
        ).duration(300).playOn(requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu))

        requireView().findViewById<View>(R.id.mask3).show(true)
        requireView().findViewById<BlurView>(R.id.blurSub3).setBlurEnabled(true)
    }else{
        showdialogShare = false
        if( requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu).visibility == View.GONE) return

        //remove blur & hide share menu
        YoYo.with(
            Techniques.SlideOutDown
        ).duration(500)
            .onEnd {
                requireView().apply {
                    findViewById<ConstraintLayout>(R.id.noteShareMenu)?.visibility = View.GONE
                }
            }.playOn(requireView().findViewById<ConstraintLayout>(R.id.noteShareMenu))
        //hide blur
        requireView().findViewById<BlurView>(R.id.blurSub3).setBlurEnabled(false)
        requireView().findViewById<View>(R.id.mask3).show(false)
    }
}

@Suppress("DEPRECATION")
private fun NoteFragment.initRecyclerView(){

    val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvNoteComponent).apply {
        // Every recycled row is passed to ClearFocusOnRecycle before it is reused.
        setRecyclerListener(ClearFocusOnRecycle)

        // The enter transition waits until the list's first pre-draw; the listener then removes
        // itself and lets that frame draw.
        postponeEnterTransition()
        doOnPreDraw {
            startPostponedEnterTransition()
        }

        layoutManager = LinearLayoutManager(context)
    }

    /*  set up adapter  */
    mAdapter = NoteComponentsAdapter(this, glide)
    recyclerView.adapter = mAdapter
    // The touch helper gets the fragment itself through ItemMoveCallback, and it is attached only
    // after the adapter is set.
    itemTouchHelper = ItemTouchHelper(ItemMoveCallback(this))
    itemTouchHelper.attachToRecyclerView(recyclerView)

}

/**
 * Only the item's priority changes; its position in its own typed list stays the same. The item
 * must be present in that list, because indexOf returns -1 otherwise and add(-1, item) throws
 * IndexOutOfBoundsException. Types not matched by a branch are left untouched.
 */
fun NoteFragment.swapItemInNote(item: BaseItem, newPriority: Int){
    //change Priority in original position
    when(item){
        is DocumentLine -> {
            Log.d(TAG,"Item is document, changing from ${item.priority} to $newPriority")
            // Example: documents [A, B, C] with B moved to priority 7. The index is 1, the remove
            // leaves [A, C], and the add at 1 restores [A, B, C] with B.priority now 7.
            val index: Int = note.documents.indexOf(item)
            note.documents.remove(item)
            item.priority = newPriority
            Log.d(TAG,"Item is document, changed ${item.priority}")
            note.documents.add(index, item)

        }
        is CheckableLine -> {
            val index = note.checkList.indexOf(item)
            note.checkList.remove(item)
            item.priority = newPriority
            note.checkList.add(index, item)

        }
        is ImageLineContainer -> {
            val index = note.images.indexOf(item)
            note.images.remove(item)
            item.priority = newPriority
            note.images.add(index, item)
        }
        is AudioLine -> {
            val index = note.audioRecords.indexOf(item)
            note.audioRecords.remove(item)
            item.priority = newPriority
            note.audioRecords.add(index, item)
        }
    }

}


/**
 * The keyboard is hidden, playback stopped and job cancelled before leaving. Navigation happens
 * only while noteFragment is the current destination, so a repeated tap cannot fire the action
 * from the settings screen.
 */
fun NoteFragment.goToNoteSetting(){
    stateChangeListener.showKeyboard(false)
    stopPlaying()
    job.cancel()
    // The settings screens change this same note in place, so it is saved when the note is left.
    shouldSaveNote = true
    val destinationId = navController.currentDestination?.id
    if (destinationId == R.id.noteFragment){
        navController.navigate(R.id.action_noteFragment_to_noteSettingsFragment)
    }
}


/**
 * The two request codes have different values, so a result carrying one of them identifies which
 * image request it answers.
 */
const val REQUEST_IMAGE_CAPTURE = 16
const val REQUEST_SELECT_IMAGE = 4
