/*
 * Shows the settings screen for the note currently selected in the activity-wide MainViewModel and
 * routes each row to its own sub-screen. onViewCreated sets up a dimming blur, the one-time drag
 * tutorial and the observer, then wires the row clicks to navigation actions. Each viewState
 * emission with a selected note reruns updateUI, which redraws the labels, style, colour, reminder
 * and isOwl check from that Note. Analytics events are sent through MainActivity on most of these
 * paths. Going back uses either the back text or a left swipe.
 */
package ralretia.tech.pinit.ui.note.setting

import ralretia.tech.pinit.ui.BaseFragment
import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.LabelAdapter
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.ui.common.displayDialogAttention
import ralretia.tech.pinit.ui.note.setting.reminder.getMonth
import ralretia.tech.pinit.util.NotTouchableRecyclerView
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.MainViewModel

/**
 * Hilt injects the SharedPreferences fields; with this form of the annotation the
 * Hilt_NoteSettingsFragment superclass itself extends BaseFragment, which supplies the swipe hooks
 * overridden below.
 */
@AndroidEntryPoint(BaseFragment::class)
class NoteSettingsFragment : Hilt_NoteSettingsFragment(R.layout.fragment_note_settings) {
    /**
     * Scoped to the activity, so this fragment and the screens it navigates to read and write the
     * same viewState and selected note.
     */
    val viewModel: MainViewModel by activityViewModels()
    lateinit var navController: NavController
    /**
     * Stays null unless the tutorial is shown, which is why every use goes through a safe call.
     */
    private var valueAnimation: ValueAnimator? = null

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor

    val TAG = "AppDebug"

    /**
     * The order matters: the blur must be configured before the passcode dialog can enable it, and
     * navController must be set before any click or swipe handler can run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initBlur()
        navController = findNavController()
        initTutorial()
        subscribeObserver()
        MainActivity.logEventScreen("NoteSettingshow")

        requireView().findViewById<TextView>(R.id.tvBack).setPreventDoubleClick(300){
            val bundle = Bundle()
            bundle.putString("Note_Setting_Back", "Clicked")
            MainActivity.logEvent("Note_Setting_Back", bundle)
            navController.popBackStack()
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutLabel).setPreventDoubleClick(300){
            // navigate throws when the current destination has no such action, so each row
            // navigates only while the graph is still on this fragment, for example when a second
            // tap arrives after the first has already moved away.
            if (navController.currentDestination?.id == R.id.noteSettingsFragment)
                navController.navigate(R.id.action_noteSettingsFragment_to_chooseLabelFragment)
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutColor).setPreventDoubleClick(300){
            if (navController.currentDestination?.id == R.id.noteSettingsFragment)
                navController.navigate(R.id.action_noteSettingsFragment_to_noteColorFragment)
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutStyle).setPreventDoubleClick(300){
            if (navController.currentDestination?.id == R.id.noteSettingsFragment) {
                navController.navigate(R.id.action_noteSettingsFragment_to_chooseStyleFragment)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutReminder).setPreventDoubleClick(300){
            if (navController.currentDestination?.id == R.id.noteSettingsFragment) {
                navController.navigate(R.id.action_noteSettingsFragment_to_reminderFragment)
            }
        }
    }

    /**
     * Configures the overlay blur against the rootttt view inside the window's decor view, with
     * auto-update off, and then leaves it disabled. displayCreatePassCodeDialog enables it while
     * its dialog is up.
     */
    private fun initBlur() {
        val radius = 2.5f
        val decorView: View = requireActivity().window.decorView
        val rootView: ViewGroup = decorView.findViewById(R.id.rootttt)
        val windowBackground = decorView.background

        requireView().findViewById<BlurView>(R.id.blurSub_setting)
            .setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
            .setBlurRadius(radius)
            .setHasFixedTransformationMatrix(false)
            .setBlurAutoUpdate(false)
        requireView().findViewById<BlurView>(R.id.blurSub_setting).setBlurEnabled(false)
    }

    /**
     * Left swipe behaves like the back text and logs "Swiped" instead of "Clicked". Right swipe is
     * reported as disabled and its handler does nothing.
     */
    override fun onSwipeLeft() {
        navController.popBackStack()
        val bundle = Bundle()
        bundle.putString("Note_Setting_Back", "Swiped")
        MainActivity.logEvent("Note_Setting_Back", bundle)
    }

    override fun onSwipeRight() {
        return
    }
    override fun disableSwipeRight(): Boolean {
        return true
    }
    override fun disableSwipeLeft(): Boolean {
        return false
    }

    /**
     * The preference defaults to true, so the tutorial appears on the first visit only. The flag
     * is written false before the overlay is shown, so leaving the screen early still counts as
     * seen.
     */
    private fun initTutorial() {
        if (sharedPreferences.getBoolean("tutorial_drag_right", true)){
            editor.putBoolean("tutorial_drag_right", false).apply()
            requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_right).visibility = View.VISIBLE
            startAnim(requireView().findViewById(R.id.img_tutorial_drag_right))
            // Returning false hides the overlay on the first touch without consuming the event, so
            // the same touch still reaches the views underneath.
            requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_right).setOnTouchListener { touchedView, _ ->
                touchedView.visibility = View.GONE
                false
            }
        }

        // This observer is registered on every call, whether or not the tutorial was shown. On
        // pause it hides the overlay and pauses the animator if one exists. Because nothing makes
        // the overlay visible again, it is effectively dismissed for good.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_tutorial_drag_right)?.let {
                    it.visibility = View.GONE
                }
                valueAnimation?.pause()

            }
        })
    }

    /**
     * Moves the view sideways by 20% to 50% of its own width every 1500 ms and then jumps back.
     * For a 100 px wide image, translationX runs from 20 to 50 and then restarts at 20, repeating
     * forever until paused.
     */
    private fun startAnim(view: View) {
        valueAnimation = ValueAnimator.ofFloat(0.2f, 0.5f)
        valueAnimation?.repeatMode = ValueAnimator.RESTART
        valueAnimation?.repeatCount = ValueAnimator.INFINITE
        valueAnimation?.duration = 1500
        valueAnimation?.addUpdateListener { animation ->
            // Slides the tutorial hand by a fraction of its own width
            view.translationX = view.width * (animation.animatedValue as Float)
        }
        valueAnimation?.start()
    }

    /**
     * Emissions whose selectedNote is null are skipped, so the screen keeps showing the last note
     * it drew.
     */
    private fun subscribeObserver() {
        viewModel.viewState.observe(viewLifecycleOwner,Observer<MainViewState>{viewState ->
            viewState.selectedNote?.let {selectedNote->
                Log.d(TAG, "selected note " + selectedNote )
                updateUI(selectedNote)
            }
        })
    }

    /**
     * Runs on every emission, so each update method resets its views completely instead of relying
     * on earlier state.
     */
    private fun updateUI(note: Note){
        updateLabels(note)
        updateStyle(note)
        updateColor(note)
        updateReminderTime(note)
        updateOwl(note)
    }

    /**
     * The click listener is replaced each time the note is redrawn, so it always acts on the
     * latest Note instance. A tap flips isOwl on that object directly and repaints the icon; it
     * does not go through the view model.
     */
    private fun updateOwl(note: Note) {
        requireView().findViewById<ImageView>(R.id.ivCheckOwl).setPreventDoubleClick(300){
            // A missing PASSCODE key falls back to the same value as an empty one, and both lead
            // to the create-passcode dialog instead of a toggle.
            if(sharedPreferences.getString("PASSCODE", "") != "") {
                note.isOwl = !note.isOwl
                if (note.isOwl) {
                    val addBundle = Bundle()
                    addBundle.putString("Note_Setting_Private", "Set Private")
                    MainActivity.logEvent("Note_Setting_Private", addBundle)
                    requireView().findViewById<ImageView>(R.id.ivCheckOwl)
                        .setImageResource(R.drawable.ic_check_filled)
                    requireView().findViewById<ImageView>(R.id.ivCheckOwl).colorFilter = null
                } else {
                    val addBundle = Bundle()
                    addBundle.putString("Note_Setting_Private", "Not set Private")
                    MainActivity.logEvent("Note_Setting_Private", addBundle)
                    requireView().findViewById<ImageView>(R.id.ivCheckOwl)
                        .setImageResource(R.drawable.ic_checked_empty)
                    requireView().findViewById<ImageView>(R.id.ivCheckOwl).setColorFilter(Color.BLACK)
                }
            }else {
                displayCreatePassCodeDialog()
            }
        }
        // Sets the initial icon from the current flag: the filled check has its filter cleared,
        // while the empty check is tinted black.
        if (note.isOwl){
            requireView().findViewById<ImageView>(R.id.ivCheckOwl).setImageResource(R.drawable.ic_check_filled)
            requireView().findViewById<ImageView>(R.id.ivCheckOwl).colorFilter = null
        }else{
            requireView().findViewById<ImageView>(R.id.ivCheckOwl).setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<ImageView>(R.id.ivCheckOwl).setColorFilter(Color.BLACK)
        }

    }

    private fun updateReminderTime(note: Note){
        // -1L marks a note with no reminder. Any other value is taken as epoch milliseconds.
        if (note.remindAt == -1L){
            val  bundle = Bundle()
            bundle.putString("Note_Setting_Remider", "No Set Remider")
            MainActivity.logEvent("Note_Setting_Remider", bundle)
            requireView().findViewById<TextView>(R.id.tvReminder).text = getString(R.string.no_reminder)
            requireView().findViewById<TextView>(R.id.tvReminder).setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.tvReminder).context, R.color.blackOpa25))
        }
        else {
            val  bundle = Bundle()
            bundle.putString("Note_Setting_Remider", "Set Remider")
            MainActivity.logEvent("Note_Setting_Remider", bundle)
            // hh:mma with an English locale gives a 12-hour time with AM/PM, for example 14:05
            // becomes "02:05PM". The day and year patterns use the default locale.
            val remindTime = SimpleDateFormat("hh:mma",Locale.ENGLISH).format(Date(note.remindAt)).toString()
            val remindDay = SimpleDateFormat("dd").format(Date(note.remindAt)).toString()
            // "M" yields 1 to 12, and subtracting one gives the zero-based index getMonth
            // receives. For example, the third month gives 2.
            val remindMonth = getMonth(SimpleDateFormat("M",Locale.ENGLISH).format(Date(note.remindAt)).toString().toInt()-1)
            val remindYear = SimpleDateFormat("yyyy").format(Date(note.remindAt)).toString()
            requireView().findViewById<TextView>(R.id.tvReminder).text = "$remindTime $remindDay $remindMonth, $remindYear"
            requireView().findViewById<TextView>(R.id.tvReminder).setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.tvReminder).context, R.color.black))
        }
    }

    /**
     * A new horizontal LabelAdapter is created and attached on every update. The "Choose Label"
     * event is logged every time, and an empty list also logs "No Label" and shows the placeholder
     * text.
     */
    private fun updateLabels(note: Note){
        requireView().findViewById<NotTouchableRecyclerView>(R.id.recyclerView).let {
            val bundle = Bundle()
            bundle.putString("Note_Setting_Label", "Choose Label")
            MainActivity.logEvent("Note_Setting_Label", bundle)
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            val labelAdapter = LabelAdapter()
            it.adapter = labelAdapter
            labelAdapter.submitList(note.labels)
        }
        if(note.labels.isEmpty()){
            val bundle = Bundle()
            bundle.putString("Note_Setting_Label", "No Label")
            MainActivity.logEvent("Note_Setting_Label", bundle)
            requireView().findViewById<TextView>(R.id.tvLabelEmpty).show(true)
        }else{
            requireView().findViewById<TextView>(R.id.tvLabelEmpty).show(false)
        }
    }

    private fun updateColor(note: Note){
        val cardView = requireView().findViewById<CardView>(R.id.bgNoteColor)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // baseColor must hold a colour string in a form it accepts.
        cardView.setCardBackgroundColor(Color.parseColor(note.baseColor))
    }

    /**
     * Matches the exact style strings. Each known style sets both its text and icon and logs
     * "Change". Any other value shows the text-note label, leaves the previous icon in place and
     * logs "No change".
     */
    private fun updateStyle(note: Note){
        when(note.style){
            "Text note" -> {
                val bundle = Bundle()
                bundle.putString("Note_Setting_Style", "Change")
                MainActivity.logEvent("Note_Setting_Style", bundle)
                requireView().findViewById<TextView>(R.id.tvStyle).text = getString(R.string.text_note)
                requireView().findViewById<ImageView>(R.id.ivStyle).setImageResource(R.drawable.ic_file_text)
            }  //Text Note
            "Check list" -> {
                val bundle = Bundle()
                bundle.putString("Note_Setting_Style", "Change")
                MainActivity.logEvent("Note_Setting_Style", bundle)
                requireView().findViewById<TextView>(R.id.tvStyle).text = getString(R.string.check_list)
                requireView().findViewById<ImageView>(R.id.ivStyle).setImageResource(R.drawable.ic_check_square)
            }  //Checklist
            "Voice note" ->{
                val bundle = Bundle()
                bundle.putString("Note_Setting_Style", "Change")
                MainActivity.logEvent("Note_Setting_Style", bundle)
                requireView().findViewById<TextView>(R.id.tvStyle).text = getString(R.string.voice_note)
                requireView().findViewById<ImageView>(R.id.ivStyle).setImageResource(R.drawable.ic_mic)
            }  //Voice note

            "Image note"-> {
                val bundle = Bundle()
                bundle.putString("Note_Setting_Style", "Change")
                MainActivity.logEvent("Note_Setting_Style", bundle)
                requireView().findViewById<TextView>(R.id.tvStyle).text = getString(R.string.image_note)
                requireView().findViewById<ImageView>(R.id.ivStyle).setImageResource(R.drawable.ic_image_note)
            }  //Image note

            else ->{
                requireView().findViewById<TextView>(R.id.tvStyle).text = getString(R.string.text_note)
                val bundle = Bundle()
                bundle.putString("Note_Setting_Style", "No change")
                MainActivity.logEvent("Note_Setting_Style", bundle)
            }
        }
    }


    /**
     * Enables the blur before showing the dialog. The first lambda opens the create-passcode
     * screen under the same destination guard as the rows. The trailing lambda turns the blur off
     * again, using view?. so it does nothing once the view is gone.
     */
    private fun displayCreatePassCodeDialog() {
        requireView().findViewById<BlurView>(R.id.blurSub_setting).setBlurEnabled(true)
        context?.displayDialogAttention(
            {

                if (navController.currentDestination?.id == R.id.noteSettingsFragment){
                    navController.navigate(R.id.action_noteSettingsFragment_to_createPassCodeFragment)

                }
            }
        ){
            view?.findViewById<BlurView>(R.id.blurSub_setting)?.setBlurEnabled(false)

        }
    }

}
