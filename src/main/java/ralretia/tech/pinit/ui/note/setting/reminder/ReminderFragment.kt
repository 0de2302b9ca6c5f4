/*
 * Lets the user switch a note's reminder on or off and choose its time and date on number-picker
 * wheels, then writes the choice into the note's remindAt when leaving. The note comes from the
 * activity-scoped MainViewModel, and the observer copies its time into the hour, minute, format,
 * day, month and year strings and pushes them into the pickers. A remindAt of -1 means no
 * reminder, and opening the time or date panel switches the reminder on first. System back, the
 * back icon and a left swipe all save, then pop the back stack.
 */
package ralretia.tech.pinit.ui.note.setting.reminder

import ralretia.tech.pinit.ui.BaseFragment
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.shawnlin.numberpicker.NumberPicker
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.isShow
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class ReminderFragment :
    Hilt_ReminderFragment(
        R.layout.fragment_reminder
    ) {

    val TAG = "AppDebug"
    val viewModel: MainViewModel by activityViewModels()
    /**
     * Set only by the view-state observer, so saveRemind and the toggles must not run before a
     * selected note has been emitted.
     */
    lateinit var note: Note

    /**
     * Picker state as text. The hour is on a 12-hour clock ("01" to "12") and the format is "AM"
     * or "PM".
     */
    var currentHour: String = "00"
    var currentMinute: String = "00"
    var currentFormat: String = "AM"

    /**
     * The month holds whatever getMonth returns for a zero-based month index, and getMonthNumber
     * maps it back.
     */
    var currentDay: String = ""
    var currentMonth: String = ""
    var currentYear: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle and enabled at once, so system back goes through
        // saveRemind instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            onFragmentBackPressed()
        }
        MainActivity.logEventScreen("Setting_Remider")
    }

    private fun onFragmentBackPressed() {
        saveRemind()
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.logEvent("Note_Setting_Remider_Show")
        // Defaults to today until the observer overwrites these with the note's date.
        currentDay = Calendar.getInstance().get(Calendar.DATE).toString()
        currentMonth = getMonth(Calendar.getInstance().get(Calendar.MONTH))
        currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300) {
            MainActivity.logEvent("Note_Setting_Remider_Show", Bundle().apply {
                putString("Back", "Clicked")
            })
            onFragmentBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivDontRemind).setPreventDoubleClickScaleView(300) {
            toggleRemindNote()
        }


        requireView().findViewById<LinearLayout>(R.id.layout_time).setPreventDoubleClick(500) {
            toggleNpTime()
        }
        requireView().findViewById<LinearLayout>(R.id.layout_date).setPreventDoubleClick(500) {
            toggleNpDate()
        }
        setupTimeNumberPicker()
        setupDateNumberPicker()
        subscribeObserver()
    }

    /**
     * Left swipes are handled by onSwipeLeft, while right swipes are disabled, so onSwipeRight
     * stays empty.
     */
    override fun disableSwipeLeft(): Boolean = false
    override fun disableSwipeRight(): Boolean = true

    override fun onSwipeRight() {

    }

    /**
     * A disabled reminder (-1) is left as it is. Otherwise the fields are laid over the current
     * time, so seconds and milliseconds come from now. For example, "12" "PM" gives HOUR 0 with
     * PM, which is 12:xx noon.
     */
    private fun saveRemind() {
        if (note.remindAt == -1L) return
        val calendar = Calendar.getInstance().apply {
            if (currentFormat == "AM") {
                set(Calendar.AM_PM, Calendar.AM)
            } else {
                set(Calendar.AM_PM, Calendar.PM)
            }
            // Calendar.HOUR is 0-11, the picker shows 12 for the first hour of each half
            set(Calendar.HOUR, currentHour.toInt() % 12)
            set(Calendar.MINUTE, currentMinute.toInt())
            set(Calendar.DATE, currentDay.toInt())
            set(Calendar.MONTH, getMonthNumber(currentMonth))
            set(Calendar.YEAR, currentYear.toInt())
        }
        note.remindAt = calendar.timeInMillis
    }

    private fun toggleNpTime() {
        // Opening a panel while the reminder is off turns it on first, so the mask over the
        // pickers is removed.
        if (note.remindAt == -1L) {
            toggleRemindNote()
        }
        if (requireView().findViewById<ConstraintLayout>(R.id.timeContainer).isShow())
            showTimeContainer(false) else showTimeContainer(true)
    }

    private fun toggleNpDate() {
        if (note.remindAt == -1L) {
            toggleRemindNote()
        }
        if (requireView().findViewById<ConstraintLayout>(R.id.dateContainer).isShow())
            showDateContainer(false) else showDateContainer(true)
    }

    private fun toggleRemindNote() {
        // Turning the reminder on stores 0 as a marker that it is enabled. saveRemind replaces it
        // with the picked time. The filled check means "don't remind" is selected.
        if (note.remindAt != -1L) {
            note.remindAt = -1
            requireView().findViewById<ImageView>(R.id.ivDontRemind)
                .setImageResource(R.drawable.ic_check_filled)
            requireView().findViewById<View>(R.id.maskView).show(true)
            showDateContainer(false)
            showTimeContainer(false)
        } else {
            note.remindAt = 0
            requireView().findViewById<ImageView>(R.id.ivDontRemind)
                .setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<View>(R.id.maskView).show(false)
        }
    }

    private fun subscribeObserver() {
        // Each emission reassigns the note and repaints. A note without a reminder shows the
        // current time, so enabling it starts from now.
        viewModel.viewState.observe(viewLifecycleOwner, {
            it.selectedNote?.let { sNote ->
                note = sNote
                if (note.remindAt != -1L) {
                    requireView().findViewById<ImageView>(R.id.ivDontRemind)
                        .setImageResource(R.drawable.ic_checked_empty)
                    requireView().findViewById<View>(R.id.maskView).show(false)
                    initDateTimeReminder(note.remindAt)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivDontRemind)
                        .setImageResource(R.drawable.ic_check_filled)
                    requireView().findViewById<View>(R.id.maskView).show(true)
                    initDateTimeReminder(System.currentTimeMillis())
                }
            }
        })
    }

    private fun initDateTimeReminder(time: Long) {
        // "hh" gives 01 to 12. Only the AM/PM text is formatted with Locale.ENGLISH, so it
        // compares equal to "AM" in saveRemind and updateSelectNumberPicker.
        currentHour = SimpleDateFormat("hh").format(Date(time))
        currentMinute = SimpleDateFormat("mm").format(Date(time))
        currentFormat = SimpleDateFormat("a", Locale.ENGLISH).format(Date(time))
        updateReminderTime()

        currentDay = SimpleDateFormat("dd").format(Date(time))
        currentMonth = getMonth(
            SimpleDateFormat("M", Locale.ENGLISH).format(Date(time)).toInt() - 1
        )
        currentYear = SimpleDateFormat("yyyy").format(Date(time))
        // The day wheel was built for the current month; it takes the reminder month's length.
        updateDayPicker()
        updateReminderDate()

        updateSelectNumberPicker()
    }

    private fun updateSelectNumberPicker() {
        requireView().findViewById<NumberPicker>(R.id.np_hour).value =
            currentHour.toInt()
        // The minute wheel's value is one above the minute, so minute 0 sets value 1 and minute 59
        // sets value 60.
        requireView().findViewById<NumberPicker>(R.id.np_minute).value =
            currentMinute.toInt() + 1
        // The format wheel uses 2 for AM and 1 for PM.
        if (currentFormat == "AM") {
            requireView().findViewById<NumberPicker>(R.id.np_format).value = 2
        } else {
            requireView().findViewById<NumberPicker>(R.id.np_format).value = 1
        }
        requireView().findViewById<NumberPicker>(R.id.np_day).value =
            currentDay.toInt()
        // The month wheel's value is the zero-based month plus one, so January sets 1.
        requireView().findViewById<NumberPicker>(R.id.np_month).value =
            getMonthNumber(currentMonth) + 1
        // The year wheel counts from the current year: this year sets 1 and next year sets 2.
        requireView().findViewById<NumberPicker>(R.id.np_year).value =
            currentYear.toInt() - Calendar.getInstance().get(Calendar.YEAR) + 1
    }

    private fun showTimeContainer(isShow: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.timeContainer).show(isShow)
    }

    private fun showDateContainer(isShow: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.dateContainer).show(isShow)
    }

    /**
     * A left swipe saves and leaves like back, logged with "Swiped" where the back icon logs
     * "Clicked".
     */
    override fun onSwipeLeft() {
        MainActivity.logEvent("Note_Setting_Remider_Show", Bundle().apply {
            putString("Back", "Swiped")
        })
        onFragmentBackPressed()
    }

}
