/*
 * Schedules or cancels an exact wake-up alarm that broadcasts to NoteReceiver at a note's reminder
 * time. Each note's alarm is keyed by a PendingIntent request code taken from its creation time,
 * so setting, checking and cancelling all address the same alarm. A remindAt of -1 means the
 * reminder is off and any scheduled alarm is cancelled.
 */
package ralretia.tech.pinit.ui.note

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.text.SimpleDateFormat
import ralretia.tech.pinit.models.domain.Note

val TAG: String = "AppDebug"

fun NoteFragment.toggleNoteReminder(note: Note) {
    context?.let {
        if (note.remindAt == -1L) cancelReminder(note, it)
        else turnOnReminder(note, it)
    }
}

/**
 * FLAG_NO_CREATE returns an existing matching PendingIntent, or null, without creating one. Extras
 * are ignored when matching, so this bare intent finds the one built in turnOnReminder.
 */
private fun isAlarmUp(requestCode: Int, context: Context): Boolean {
    Log.d(TAG, "Checking if alarm is up...")
    return PendingIntent.getBroadcast(
        context,
        requestCode,
        Intent(context, NoteReceiver::class.java),
        PendingIntent.FLAG_NO_CREATE
    ) != null
}

private fun cancelReminder(selNote: Note, context: Context) {
    // toInt keeps only the low 32 bits of the millisecond time; for example, 4294967297 becomes 1.
    val requestCode: Int = selNote.createdAt.toInt()
    if (isAlarmUp(requestCode, context)) {
        val alarmIntent = Intent(context, NoteReceiver::class.java)
        val pi = PendingIntent.getBroadcast(
            context,
            selNote.createdAt.toInt(),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pi)
        Log.d(TAG, "cancelReminder " + SimpleDateFormat("hh:mm a dd-MMM-yyyy").format(selNote.remindAt))
    }
}

private fun turnOnReminder(selNote: Note, context: Context) {
    // Cancelling first clears any earlier alarm for this note before the new time is set.
    cancelReminder(selNote, context)

    val intent = Intent(
        context,
        NoteReceiver::class.java
    )
    intent.putExtra("TITLE", selNote.title)
    intent.putExtra(
        "MESSAGE",
        SimpleDateFormat("hh:mma, dd/M/yyyy").format(selNote.remindAt).toString()
    )
    intent.putExtra("CREATED_AT", selNote.createdAt)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_INCLUDE_STOPPED_PACKAGES

    // Create a PendingIntent and set the AlarmManager
    val pendingIntent =
        PendingIntent.getBroadcast(
            context,
            selNote.createdAt.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time is reached.
    alarmManager.setExact(AlarmManager.RTC_WAKEUP, selNote.remindAt, pendingIntent)

    Log.d(TAG, "turnOnReminder " + SimpleDateFormat("hh:mm a dd/M/yyyy").format(selNote.remindAt))
}
