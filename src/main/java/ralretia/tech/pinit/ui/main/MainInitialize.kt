/*
 * Sets up the main notes screen as extension functions on MainFragment: click handlers, the note
 * list layout, the chained share and remove-ads dialogs, the add-note menu, passcode navigation,
 * blur layers and keyboard reactions. Several handlers read or write shared state on the fragment
 * and in Constants, such as commonViewModel.isOwlMode, sharedPreferences and
 * Constants.checkTrackingIAP. That last value is set when the bell is tapped and later decides
 * whether cancelling the remove-ads dialog also finishes the activity. initBlur gives the three
 * BlurViews their source and settings and leaves them off, and the other functions only switch
 * them on or off.
 */
package ralretia.tech.pinit.ui.main

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.adconfigonline.AdHolderOnline
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.util.ArrayList
import java.util.Timer

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.greenrobot.eventbus.EventBus

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteAdapter
import ralretia.tech.pinit.adapters.SliderPagerAdapter
import ralretia.tech.pinit.adapters.VIEW_2_GRID
import ralretia.tech.pinit.adapters.VIEW_LIST
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.models.domain.Slider
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.isShow
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

/**
 * Each control gets its handler through setPreventDoubleClick or setPreventDoubleClickScaleView,
 * and the number passed is the interval in milliseconds given to that helper, from 300 up to 3000
 * here.
 */
fun MainFragment.initListener() {

    // In debug mode, tapping the app name resets the in-app purchase state
    requireView().findViewById<TextView>(R.id.tvAppName).setPreventDoubleClick(500) {
        if (AdHolderOnline(activity as Activity).isDebugMode)
            EventBus.getDefault().post(Events.ResetIAP())
    }

    // NoteAdapter receives isOwlMode only when it is constructed, so after clearing the flag the
    // list is rebuilt through initRecyclerView before updateOwlMode runs.
    requireView().findViewById<ImageView>(R.id.ivHome).setPreventDoubleClick(500) {
        commonViewModel.isOwlMode = false
        initRecyclerView()
        updateOwlMode()
    }

    // The keyboard is hidden first in every case. When ads are already removed, the tap only shows
    // a toast. Otherwise it sets checkTrackingIAP to "IAP_WhatNews", which later lets the
    // remove-ads cancel button close without finishing the activity.
    requireView().findViewById<ConstraintLayout>(R.id.ivRingNoti).setPreventDoubleClick(3000) {
        stateChangeListener.showKeyboard(false)
        if (Constants.removeAds) {
            Toast.makeText(
                activity as Context,
                getString(R.string.nonews),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Acting only while mainFragment is the current destination stops a late tap from
            // opening the dialog after navigation has moved on.
            if (navController.currentDestination?.id == R.id.mainFragment) {
                Constants.checkTrackingIAP = "IAP_WhatNews"
                requireView().findViewById<ImageView>(R.id.ivNoti).visibility = View.GONE
                // Storing "checknoti" as true records that the notification dot was cleared,
                // matching the ivNoti view just hidden.
                editor.putBoolean("checknoti", true)
                editor.apply()
                showDialogNotiShare()
            }
        }
    }
    // The first mask only closes the add menu, while mask2 closes both the option menu and the
    // sorter.
    requireView().findViewById<View>(R.id.mask).setPreventDoubleClick(500) {
        showMenuAdd(isShow = false)
    }
    requireView().findViewById<View>(R.id.mask2).setPreventDoubleClick(500) {
        showNoteOptionMenu(false)
        showNoteSorter(false)
    }
    requireView().findViewById<FloatingActionButton>(R.id.fab).setPreventDoubleClick(500) {
        // The toggle checks add_menu visibility. The closing animation sets it to GONE only when
        // it ends, so a tap during the 150 ms fade-out still sees it as visible and requests
        // closing again.
        if (requireView().findViewById<LinearLayout>(R.id.add_menu).visibility == View.GONE) {
            showMenuAdd(isShow = true)
        } else
            showMenuAdd(isShow = false)

    }
    // Each add entry logs "Main_Createnewnote_Clicked" with its label as the value, then creates a
    // note of that kind and navigates to it.
    requireView().findViewById<LinearLayout>(R.id.add_check_list).setPreventDoubleClick(300) {
        Bundle().apply {
            putString("Main_Createnewnote_Clicked", "Check list")
            MainActivity.logEvent("Main_Createnewnote_Clicked", this)
        }
        createNoteAndNavToNoteFragment("Check list")

    }
    requireView().findViewById<LinearLayout>(R.id.add_text_note).setPreventDoubleClick(300) {
        Bundle().apply {
            putString("Main_Createnewnote_Clicked", "Text Note")
            MainActivity.logEvent("Main_Createnewnote_Clicked", this)
        }
        createNoteAndNavToNoteFragment("Text note")
    }
    requireView().findViewById<LinearLayout>(R.id.add_voice_note).setPreventDoubleClick(1000) {
        Bundle().apply {
            putString("Main_Createnewnote_Clicked", "Voice note")
            MainActivity.logEvent("Main_Createnewnote_Clicked", this)
        }
        createNoteAndNavToNoteFragment("Voice note")
    }
    requireView().findViewById<LinearLayout>(R.id.add_camera_note).setPreventDoubleClick(1000) {
        Bundle().apply {
            putString("Main_Createnewnote_Clicked", "Image note")
            MainActivity.logEvent("Main_Createnewnote_Clicked", this)
        }
        createNoteAndNavToNoteFragment("Image note")
    }
    requireView().findViewById<ImageView>(R.id.ivMenu).setPreventDoubleClickScaleView(2000) {
        // blur_view is switched on before the menu appears. The search view is cleared so that a
        // pending query does not stay active behind the menu.
        requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(true)
        showMenuNote()
        clearSearchView()
    }

    requireView().findViewById<ImageView>(R.id.ivSort).setPreventDoubleClickScaleView(2000) {
        showNoteSorter(true)
        clearSearchView()
    }

    requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener{
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
    }

    // The owl button goes through navPassCode, which either opens the passcode screen or asks the
    // user to create a passcode first.
    requireView().findViewById<ImageView>(R.id.ivOwl).setPreventDoubleClickScaleView(300) {
        navPassCode()
    }
}

/**
 * The layout comes from the saved VIEW_AS preference, with VIEW_LIST as the default. The list
 * layout gets 16 dp of padding on both sides, VIEW_2_GRID gets two columns, and any other stored
 * value gets three columns. Both grid layouts use 10 dp of padding on the left side only. A new
 * NoteAdapter replaces the old one on every call.
 */
fun MainFragment.initRecyclerView() {
    currentViewAs = sharedPreferences.getInt(Constants.VIEW_AS, VIEW_LIST)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
        if (currentViewAs == VIEW_LIST) {
            setPadding(this@initRecyclerView.getPxFromDp(16f), 0, this@initRecyclerView.getPxFromDp(16f), 0)
            layoutManager = LinearLayoutManager(this.context)
        } else if (currentViewAs == VIEW_2_GRID) {
            setPadding(this@initRecyclerView.getPxFromDp(10f), 0,0, 0)
            layoutManager =
                GridLayoutManager(this.context, 2)
        } else {
            setPadding(this@initRecyclerView.getPxFromDp(10f), 0,0, 0)
            layoutManager =
                GridLayoutManager(this.context, 3)
        }
        noteAdapter = NoteAdapter(
            currentViewAs,
            this@initRecyclerView,
            glide,
            commonViewModel.isOwlMode
        )
        adapter = noteAdapter
    }
}


/**
 * The fragment is blurred behind a share-tips dialog with a transparent window so that only the
 * inflated layout shows. The dialog's dismiss listener stops the slide timer and chains into
 * showDialogRemoveAds.
 */
@SuppressLint("InflateParams")
fun MainFragment.showDialogNotiShare() {
    requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(true)
    val layoutInflater = LayoutInflater.from(context)
    val view = layoutInflater.inflate(R.layout.dialog_share_file, null)
    val dialogFullScreen =
        AlertDialog.Builder(context).setView(view).create()
    dialogFullScreen.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    if (!dialogFullScreen.isShowing)
        dialogFullScreen.show()

    view.findViewById<ImageView>(R.id.ivCancel).setPreventDoubleClick(300) {
        dialogFullScreen.dismiss()
    }

    val sliderTimer = Timer()
    // Any dismissal of the share dialog, by cancel button or otherwise, stops its slider timer and
    // opens the remove-ads dialog next.
    dialogFullScreen.setOnDismissListener {
        sliderTimer.cancel()
        showDialogRemoveAds()
    }
    // Leaving the screen takes the dialog away without dismissing it, so the timer stops then too.
    viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) sliderTimer.cancel()
    })
    // The two slides are held in one list that is shared by the pager adapter and SliderTimer.
    val sliderDataArrayList: MutableList<Slider> = ArrayList()
    sliderDataArrayList.add(
        Slider(
            R.drawable.img_share1,
            getString(R.string.share_your_as_image)
        )
    )
    sliderDataArrayList.add(
        Slider(
            R.drawable.img_share3,
            getString(R.string.share_with_textx)
        )
    )
    val adapter =
        context?.let { SliderPagerAdapter(it, sliderDataArrayList) }
    view.findViewById<ViewPager>(R.id.viewPager).adapter = adapter

    // The first tick runs 2000 ms after scheduling, then one runs every 4000 ms, on the Timer's
    // own background thread. The activity!! call throws if the fragment is already detached.
    sliderTimer.scheduleAtFixedRate(
        SliderTimer(
            view,
            activity!!,
            sliderDataArrayList
        ), 2000, 4000
    )
    // Passing true lets the tab indicator refresh its dots whenever the pager adapter's data
    // changes.
    view.findViewById<TabLayout>(R.id.indicator).setupWithViewPager(view.findViewById<ViewPager>(R.id.viewPager), true)
}

/**
 * The remove-ads dialog is not cancelable, so back presses and outside touches do not close it. It
 * closes only through its cancel button, the remove-ads button or a programmatic dismiss.
 */
@SuppressLint("InflateParams")
fun MainFragment.showDialogRemoveAds() {
    val view =
        LayoutInflater.from(context)
            .inflate(
                R.layout.dialog_remove_ads,
                null
            )
    val builder: AlertDialog.Builder =
        AlertDialog.Builder(context)
            .setView(view)
    val removeAdsDialog = builder.create()
    removeAdsDialog.setCancelable(false)
    removeAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    if (!removeAdsDialog.isShowing)
        removeAdsDialog.show()

    // The cancel button always clears the fragment blur. Unless checkTrackingIAP is
    // "IAP_WhatNews", meaning the dialog came from the bell, it also finishes the activity.
    view.findViewById<ImageView>(R.id.ivCancel).setPreventDoubleClick(3000) {
        removeAdsDialog.dismiss()
        if (Constants.checkTrackingIAP == "IAP_WhatNews") {
            requireView().findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
        } else {
            requireView().findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
            activity?.finish()
        }
    }
    // Both branches clear blur_view, so every dismissal, including the one before navigating to
    // the purchase screen, removes the blur.
    removeAdsDialog.setOnDismissListener {
        if (Constants.checkTrackingIAP == "IAP_WhatNews") {
            requireView().findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
        } else {
            requireView().findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
        }

    }
    // Navigation to the purchase screen happens only from mainFragment. The dialog is dismissed
    // first so its listener clears the blur.
    view.findViewById<Button>(R.id.btnRemoveAds).setPreventDoubleClick(300) {
        if (navController.currentDestination?.id == R.id.mainFragment) {
            removeAdsDialog.dismiss()
            findNavController().navigate(R.id.action_mainFragment_to_iapFragment)
        }
    }
}

private fun setViewpage() {

}


/**
 * Opening the menu snapshots the screen into the preview image before the mask and menu appear, so
 * the snapshot does not contain them. The menu then fades in over 500 ms and blurAddNote is
 * enabled. Closing hides the preview and fades the menu out over 150 ms. The mask and blur are
 * removed at once, without waiting for the animation.
 */
fun MainFragment.showMenuAdd(isShow: Boolean) {

    if (isShow) {
        savePreviewView()
        requireView().findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_close)
        requireView().findViewById<FloatingActionButton>(R.id.fab).imageTintList = ColorStateList.valueOf(Color.WHITE);
        stateChangeListener.showKeyboard(false)
        requireView().findViewById<View>(R.id.mask).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.add_menu).visibility = View.VISIBLE
        YoYo.with(Techniques.FadeInUp)
            .duration(500)
            .playOn(requireView().findViewById<LinearLayout>(R.id.add_menu))
        requireView().findViewById<BlurView>(R.id.blurAddNote)?.setBlurEnabled(true)
    } else {
        requireView().findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_file_plus)
        hidePreviewView()
        YoYo.with(Techniques.FadeOutDown)
            .duration(150)
            .onStart(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator) {
                    // While the fade-out runs, the four add entries and the fab stop taking
                    // clicks, so no new note can be started from a menu that is leaving.
                    requireView().findViewById<LinearLayout>(R.id.add_check_list)?.isClickable = false
                    requireView().findViewById<LinearLayout>(R.id.add_text_note)?.isClickable = false
                    requireView().findViewById<LinearLayout>(R.id.add_voice_note)?.isClickable = false
                    requireView().findViewById<LinearLayout>(R.id.add_camera_note)?.isClickable = false
                    requireView().findViewById<FloatingActionButton>(R.id.fab)?.isClickable = false
                }
            })
            .onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator) {
                    // If the view is destroyed before the animation ends, requireView throws. The
                    // exception is caught and logged, and the clickable and visibility resets are
                    // skipped.
                    try {
                        requireView().findViewById<LinearLayout>(R.id.add_check_list)?.isClickable = true
                        requireView().findViewById<LinearLayout>(R.id.add_text_note)?.isClickable = true
                        requireView().findViewById<LinearLayout>(R.id.add_voice_note)?.isClickable = true
                        requireView().findViewById<LinearLayout>(R.id.add_camera_note)?.isClickable = true
                        requireView().findViewById<FloatingActionButton>(R.id.fab)?.isClickable = true
                        requireView().findViewById<LinearLayout>(R.id.add_menu)?.visibility = View.GONE
                    } catch (e: Exception) {
                        Log.e(TAG, "MainInitialize, closing animation and change fragment too fast")
                    }
                }
            })
            .playOn(requireView().findViewById<LinearLayout>(R.id.add_menu))
        requireView().findViewById<BlurView>(R.id.blurAddNote)?.setBlurEnabled(false)
        requireView().findViewById<View>(R.id.mask).visibility = View.GONE
    }
}

/**
 * The bitmap uses the measured size of the main layout, so this must run after layout: a zero
 * width or height makes createBitmap throw. At 1080 by 2340 pixels the ARGB_8888 bitmap takes 1080
 * × 2340 × 4 = 10,108,800 bytes, about 10 MB, and each opening of the menu allocates a new one.
 */
fun MainFragment.savePreviewView() {
    val bitmap: Bitmap =
        Bitmap.createBitmap(
            requireView().findViewById<CoordinatorLayout>(R.id.main).measuredWidth,
            requireView().findViewById<CoordinatorLayout>(R.id.main).measuredHeight,
            Bitmap.Config.ARGB_8888
        )
    val canvas: Canvas = Canvas(bitmap)
    requireView().findViewById<CoordinatorLayout>(R.id.main).draw(canvas)
    requireView().findViewById<ImageView>(R.id.preview).setImageBitmap(bitmap)
    requireView().findViewById<ImageView>(R.id.preview).show(true)

}

fun MainFragment.hidePreviewView() {
    requireView().findViewById<ImageView>(R.id.preview).show(false)
}

/**
 * This reads add_menu, which stays visible until its closing animation finishes, so it reports
 * true during the fade-out.
 */
fun MainFragment.isMenuAddShowing(): Boolean {
    return requireView().findViewById<LinearLayout>(R.id.add_menu).isShow()
}
fun MainFragment.navPassCode() {
    // A missing passcode reads as the default empty string and leads to the create-passcode dialog
    // instead of navigation.
    val passWord = sharedPreferences.getString("PASSCODE", "")
    if (passWord != "") {
        if (navController.currentDestination?.id == R.id.mainFragment) {
            stateChangeListener.showKeyboard(false)
            // Navigation starts immediately. The notes list in mainViewModel is emptied 500 ms
            // later through a Handler on the calling thread's looper.
            Handler().postDelayed( {
                mainViewModel.setNotes(arrayListOf())
            }, 500)
            navController.navigate(
                R.id.action_mainFragment_to_passCodeFragment
            )
        }
    } else
        displayCreatePassCodeDialog()
}

/**
 * All three BlurViews use the activity's main container as their source and the window background
 * as the frame-clear drawable. Each gets a RenderScript blur with radius 2.5 and auto-update
 * turned off, and each starts disabled.
 */
fun MainFragment.initBlur() {
    val rootView = requireActivity().window.decorView
    // The activity root is resolved through the application's own R class
    val decor = rootView.findViewById<View>(owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.main) as ViewGroup
    // The decor view may have no background, so a null drawable is passed through as is.
    val windowBackground: Drawable? = rootView.background
    requireView().findViewById<BlurView>(R.id.blurAddNote).setupWith(decor)
        .setFrameClearDrawable(windowBackground)
        .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        .setBlurRadius(2.5f)
        .setHasFixedTransformationMatrix(false)
        .setBlurAutoUpdate(false)
    requireView().findViewById<BlurView>(R.id.blurAddNote).setBlurEnabled(false)

    requireView().findViewById<BlurView>(R.id.blur_view).setupWith(decor)
        .setFrameClearDrawable(windowBackground)
        .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        .setBlurRadius(2.5f)
        .setHasFixedTransformationMatrix(false)
        .setBlurAutoUpdate(false)
    requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(false)

    requireView().findViewById<BlurView>(R.id.blurSub).setupWith(decor)
        .setFrameClearDrawable(windowBackground)
        .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        .setBlurRadius(2.5f)
        .setHasFixedTransformationMatrix(false)
        .setBlurAutoUpdate(false)
    requireView().findViewById<BlurView>(R.id.blurSub).setBlurEnabled(false)
}

/**
 * Nothing is registered when the fragment has no activity. The returned unregistrar is kept on the
 * fragment.
 */
fun MainFragment.initKeyboard() {
    if (activity != null) {
        unregistrar = KeyboardVisibilityEvent.registerEventListener(
            activity as Activity,
            object : KeyboardVisibilityEventListener {
                // When the keyboard opens, the banner and the fab are hidden; when it closes, both
                // are shown again. A failed MainActivity cast, or requireView after the view is
                // gone, throws inside the try block, and the callback then does nothing.
                override fun onVisibilityChanged(isOpen: Boolean) {
                    try {
                        (activity as MainActivity).showBanner(!isOpen)
                        if (isOpen) {
                            requireView().findViewById<FloatingActionButton>(R.id.fab)?.hide()
                        } else {
                            requireView().findViewById<FloatingActionButton>(R.id.fab)?.show()
                        }
                    } catch (e: Exception) {
                    }

                }
            })
    }
}

fun MainFragment.initSwipeView() {

}
