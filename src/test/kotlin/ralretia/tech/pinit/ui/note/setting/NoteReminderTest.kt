/*
 * Robolectric tests that drive a note's reminder screen through SettingsDriver and then check
 * where the reminder must show up: the stored note's remindAt, the alarms held by the shadow
 * AlarmManager, the reminder row on the note's card and, once fired, the posted notification. Each
 * test launches the app in start and closes it in closeApp. Each test finds its sample note by the
 * title read from the daily_writing string. The usual order is: open the note, its settings and
 * its reminder screen, set a date or time, go back, then leaveNote. The tests expect no alarm to
 * be scheduled until the note is left.
 */
package ralretia.tech.pinit.ui.note.setting

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.note.NoteReceiver
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NoteReminderTest {

    private lateinit var app: SettingsDriver
    private lateinit var title: String
    /**
     * Shadow of the app's AlarmManager. Its scheduledAlarms list shows whether saving or clearing
     * a note set or cancelled an alarm.
     */
    private lateinit var alarms: ShadowAlarmManager

    @Before
    fun start() {
        app = SettingsDriver(AppDriver.launch())
        title = app.activity.getString(R.string.daily_writing)
        alarms = shadowOf(app.activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    }

    @After
    fun closeApp() = AppDriver.close()

    /** Opens the reminder screen of the sample note and turns the reminder on; returns the note's id. */
    private fun openReminderAndTurnItOn(): String {
        val id = app.openNote(title).id
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutReminder)
        // ivDontRemind acts as a toggle here: the first test taps it again on the same screen to
        // turn the reminder back off.
        app.tap(R.id.ivDontRemind)
        return id
    }

    private fun reminderRow() = app.card(title).findViewById<View>(R.id.llReminder)

    @Test
    fun reminderIsScheduledWhenTheNoteIsSavedAndClearedWhenRemoved() {
        val id = openReminderAndTurnItOn()
        app.tap(R.id.layout_date, 1000)
        app.turnWheel(R.id.np_year, 2)  // next year
        val nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1).toString()
        assertTrue(app.view<TextView>(R.id.tvDate).text.endsWith(nextYear))
        app.tap(R.id.ivBack)
        assertTrue(app.view<TextView>(R.id.tvReminder).text.endsWith(nextYear))
        // Choosing a date alone schedules nothing; the alarm appears only after leaveNote stores
        // the note.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.leaveNote()

        val remindAt = app.storedNote(id).remindAt
        assertTrue(remindAt > System.currentTimeMillis())
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm fires at exactly the stored remindAt, as an RTC_WAKEUP wall-clock time.
        assertEquals(remindAt, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(NoteReceiver::class.java.name, intent.component!!.className)
        assertEquals(title, intent.getStringExtra("TITLE"))
        assertEquals(View.VISIBLE, reminderRow().visibility)
        assertTrue((reminderRow().findViewById<TextView>(R.id.tvReminder)).text.endsWith(nextYear))

        // Remove it again
        app.openNote(title)
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutReminder)
        app.tap(R.id.ivDontRemind)
        app.tap(R.id.ivBack)
        assertEquals(app.activity.getString(R.string.no_reminder), app.view<TextView>(R.id.tvReminder).text.toString())
        app.leaveNote()

        // -1 is the stored value for a note with no reminder. Clearing the reminder also cancels
        // the alarm and hides the card's reminder row.
        assertEquals(-1L, app.storedNote(id).remindAt)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(View.GONE, reminderRow().visibility)
    }

    @Test
    fun reminderInThePastIsAcceptedAndScheduled() {
        val id = openReminderAndTurnItOn()
        app.tap(R.id.layout_time, 1000)
        // 12:00 AM today
        app.turnWheel(R.id.np_hour, 12)
        app.turnWheel(R.id.np_minute, 1)
        app.turnWheel(R.id.np_format, 2)
        assertEquals("12:00 AM", app.view<TextView>(R.id.tvTime).text.toString())
        app.tap(R.id.ivBack)
        app.leaveNote()

        val remindAt = app.storedNote(id).remindAt
        // Midnight at the start of today lies before now, so remindAt must fall between 0 and the
        // current time. Such a past reminder is still expected to be stored and scheduled, not
        // refused.
        assertTrue(remindAt in 0 until System.currentTimeMillis())
        assertEquals(remindAt, alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun dayBeyondThisMonthsLengthIsTakenInALongerMonth() {
        val id = openReminderAndTurnItOn()
        app.tap(R.id.layout_date, 1000)
        // January has 31 days, more than this month has unless it has 31 too
        app.turnWheel(R.id.np_month, 1)
        app.turnWheel(R.id.np_day, 31)
        assertTrue(app.view<TextView>(R.id.tvDate).text.startsWith("31 "))
        app.tap(R.id.ivBack)
        app.leaveNote()

        val saved = Calendar.getInstance().apply { timeInMillis = app.storedNote(id).remindAt }
        // Day 31 chosen together with January must be kept, whatever the length of the month the
        // screen opened in.
        assertEquals(31, saved.get(Calendar.DAY_OF_MONTH))
    }

    @Test
    fun dayWheelHasTheDaysOfTheReminderMonth() {
        // The last day of next year's January, or of its February while this month has 31 days
        val reminder = Calendar.getInstance().apply {
            // Picks a month whose length differs from this month's. In a 30-day month such as
            // April, the reminder is 31 January next year; in a 31-day month, it is the last of
            // February next year, the 28th or 29th. The day wheel must follow the reminder's
            // month, not today's.
            val month = if (getActualMaximum(Calendar.DAY_OF_MONTH) < 31) Calendar.JANUARY else Calendar.FEBRUARY
            set(get(Calendar.YEAR) + 1, month, 1)
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        // Sets remindAt on the note the editor shows, without saving, so the reminder screen opens
        // on that date.
        app.openNote(title).remindAt = reminder.timeInMillis
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutReminder)

        val days = app.view<NumberPicker>(R.id.np_day)
        assertEquals(reminder.get(Calendar.DAY_OF_MONTH), days.maxValue)
        assertEquals(reminder.get(Calendar.DAY_OF_MONTH), days.value)
    }

    @Test
    fun firedReminderPostsTheNotificationAndResetsTheNote() {
        val id = openReminderAndTurnItOn()
        app.tap(R.id.ivBack)
        app.leaveNote()
        val alarm = alarms.scheduledAlarms.single()

        // The alarm goes off: the system sends the pending intent's own intent
        app.activity.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        AppDriver.settle(3000)
        // The receiver clears the note's reminder on a background thread
        AppDriver.settleUntil("the fired reminder to be cleared") { app.storedNote(id).remindAt == -1L }

        val notifications = shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        val extras = notifications.single().extras
        assertEquals(title, extras.getString(Notification.EXTRA_TITLE))
        // The notification's text is the MESSAGE extra that the alarm's intent carried, and its
        // title is the note's title.
        assertEquals(shadowOf(alarm.operation).savedIntent.getStringExtra("MESSAGE"), extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(-1L, app.storedNote(id).remindAt)
    }
}
