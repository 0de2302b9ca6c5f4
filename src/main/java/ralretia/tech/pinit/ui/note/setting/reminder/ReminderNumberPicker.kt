/*
 * Extension functions on ReminderFragment drive the reminder screen's wheel pickers:
 * setupTimeNumberPicker fills the hour, minute and AM/PM wheels, and setupDateNumberPicker fills
 * the day, month and year wheels. Every wheel runs from position 1 to its list size over a string
 * list, so each listener subtracts one to read the chosen label into the fragment's current*
 * fields. Time changes then redraw tvTime through updateReminderTime, and date changes redraw
 * tvDate through updateReminderDate. Month and year changes first call updateDayPicker because the
 * day count depends on both, and setupDateNumberPicker needs currentYear, currentMonth and
 * currentDay set beforehand.
 */
package ralretia.tech.pinit.ui.note.setting.reminder

import android.graphics.Typeface
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar
import java.util.GregorianCalendar
import ralretia.tech.pinit.R

fun ReminderFragment.setupTimeNumberPicker() {
    val npHour = requireView().findViewById<NumberPicker>(R.id.np_hour)
    val hours: MutableList<String> = ArrayList()

    // Builds "01" to "12" for a 12-hour clock, with a leading zero below 10 so every label has two
    // digits.
    for (i in 1..12) {
        if (i < 10) {
            hours.add("0$i")
        } else {
            hours.add(i.toString())
        }
    }

    npHour.maxValue = hours.size
    npHour.minValue = 1
    npHour.displayedValues = hours.toTypedArray()
    npHour.wrapSelectorWheel = true
    npHour.isFadingEdgeEnabled = true
    npHour.setWheelItemCount(7)
    npHour.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    // Wheel value 3 maps to hours[2], which is "03", and this is stored in currentHour before the
    // label is redrawn.
    npHour.setOnValueChangedListener { picker, oldVal, newVal ->
        currentHour = hours[newVal - 1]
        updateReminderTime()
    }

    val npMin = requireView().findViewById<NumberPicker>(R.id.np_minute)
    // Labels run from "00" to "59", so wheel value 1 stands for minute 00 and value 60 for minute
    // 59.
    val timeList = Array<String>(60) { (if (it < 10) "0$it" else "$it") }
    npMin.maxValue = timeList.size
    npMin.minValue = 1
    npMin.displayedValues = timeList
    npMin.wrapSelectorWheel = true
    npMin.isFadingEdgeEnabled = true
    npMin.setWheelItemCount(7)
    npMin.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    npMin.setOnValueChangedListener { picker, oldVal, newVal ->
        currentMinute = timeList[newVal - 1]
        updateReminderTime()
    }

    val npFormat = requireView().findViewById<NumberPicker>(R.id.np_format)
    val format = arrayOf("PM", "AM")
    npFormat.maxValue = format.size
    npFormat.minValue = 1
    npFormat.displayedValues = format
    npFormat.wrapSelectorWheel = true
    npFormat.setWheelItemCount(7)
    npFormat.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    // Position 2 is "AM" in format, so the wheel starts on AM.
    npFormat.value = 2
    npFormat.setOnValueChangedListener { picker, oldVal, newVal ->
        currentFormat = format[newVal - 1]
        updateReminderTime()
    }
}

fun ReminderFragment.setupDateNumberPicker() {
    val npDay = requireView().findViewById<NumberPicker>(R.id.np_day)
    // getMonthNumber's result is used as the zero-based month that GregorianCalendar expects; for
    // February 2024, getActualMaximum gives 29.
    val cal = GregorianCalendar(currentYear.toInt(), getMonthNumber(currentMonth), 1)
    val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

    val dayList = Array<String>(daysInMonth) {
        val day = it + 1
        if (day < 10) "0$day" else "$day"
    }

    npDay.maxValue = dayList.size
    npDay.minValue = 1
    npDay.displayedValues = dayList
    // currentDay is used directly as the wheel position, so it must parse as an integer between 1
    // and the month length.
    npDay.value = currentDay.toInt()
    npDay.wrapSelectorWheel = true
    npDay.isFadingEdgeEnabled = true
    npDay.setWheelItemCount(7)
    npDay.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    npDay.setOnValueChangedListener { picker, oldVal, newVal ->
        try {
            // The wheel's own list, which updateDayPicker replaces when the month changes.
            currentDay = picker.displayedValues[newVal - 1]
        }catch (e: Exception){

        }
        updateReminderDate()
    }

    val npMonth = requireView().findViewById<NumberPicker>(R.id.np_month)
    val monthList = Array<String>(12) {
        getMonth(it)
    }

    npMonth.maxValue = monthList.size
    npMonth.minValue = 1
    npMonth.displayedValues = monthList
    // Adds one to turn getMonthNumber's zero-based result into the wheel's one-based position.
    npMonth.value = getMonthNumber(currentMonth) + 1
    npMonth.wrapSelectorWheel = true
    npMonth.isFadingEdgeEnabled = true
    npMonth.setWheelItemCount(7)
    npMonth.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    // currentMonth is set before updateDayPicker runs, so the day list is rebuilt for the newly
    // chosen month.
    npMonth.setOnValueChangedListener { picker, oldVal, newVal ->
        currentMonth = monthList[newVal - 1]
        updateDayPicker()
        updateReminderDate()
    }

    val npYear = requireView().findViewById<NumberPicker>(R.id.np_year)
    // Offers the current calendar year and the four after it, so value 1 selects the current year.
    val yearList = Array<String>(5) {
        val year = Calendar.getInstance().get(Calendar.YEAR) + it
        "$year"
    }

    npYear.maxValue = yearList.size
    npYear.minValue = 1
    npYear.displayedValues = yearList
    npYear.wrapSelectorWheel = true
    npYear.setWheelItemCount(7)
    npYear.setSelectedTypeface(R.string.baloochettan2_regular, Typeface.BOLD)
    npYear.value = 1
    npYear.setOnValueChangedListener { picker, oldVal, newVal ->
        currentYear = yearList[newVal - 1]
        updateDayPicker()
        updateReminderDate()
    }
}

fun ReminderFragment.updateDayPicker() {
    val npDay = requireView().findViewById<NumberPicker>(R.id.np_day)
    val cal = GregorianCalendar(currentYear.toInt(), getMonthNumber(currentMonth), 1)
    val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

    val dayList = Array<String>(daysInMonth) {
        val day = it + 1
        if (day < 10) "0$day" else "$day"
    }

    npDay.maxValue = dayList.size
    npDay.minValue = 1
    npDay.displayedValues = dayList

    // Clamps a day past the new month's end to its last day; for example, day 31 moved into a
    // 30-day month becomes "30".
    if (currentDay.toInt() >= daysInMonth){
        currentDay = dayList[daysInMonth-1]
    }
}

fun ReminderFragment.updateReminderTime() {
    val tvTime = requireView().findViewById<TextView>(R.id.tvTime)
    // Produces text such as "07:05 AM" from the three stored strings.
    tvTime.text = "$currentHour:$currentMinute $currentFormat"
}

fun ReminderFragment.updateReminderDate() {
    val tvDate = requireView().findViewById<TextView>(R.id.tvDate)
    tvDate.text = "$currentDay $currentMonth, $currentYear"
}
