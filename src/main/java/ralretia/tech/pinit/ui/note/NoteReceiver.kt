/*
 * Handles a reminder broadcast: vibrates three times, then shows a high-priority notification
 * built from the TITLE and MESSAGE extras that opens MainActivity when tapped. It then resets the
 * reminder of the note identified by the CREATED_AT extra through the injected NoteDao. The
 * notification channel is created before the notification is posted.
 */
package ralretia.tech.pinit.ui.note

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ralretia.tech.pinit.R
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.ui.MainActivity

@AndroidEntryPoint(BroadcastReceiver::class)
class NoteReceiver : Hilt_NoteReceiver() {
    @Inject
    lateinit var noteDao: NoteDao

    private val CHANNEL_NAME = "PIN_IT_CHANNEL"
    private val CHANNEL_DESC = "PIN_IT_CHANNEL_DESCRIPTION"
    /**
     * Used for both the channel and the builder; on Android 8+ a notification is only shown if its
     * channel exists.
     */
    private val CHANNEL_ID = "PIN_IT_CHANNEL_ID_3"

    override fun onReceive(context: Context, intent: Intent) {
        // Must run first: the Hilt base class injects noteDao here.
        super.onReceive(context, intent)

        try {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The Runnable reposts itself every 1000 ms until count reaches 3, giving 400 ms
            // buzzes at 0, 1000 and 2000 ms.
            val handler = Handler()
            var count = 0

            handler.post(object : Runnable {
                override fun run() {
                    // VibrationEffect exists only from Android 8 (API 26); older versions use the
                    // plain duration overload.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
                    else
                        vibrator.vibrate(400)

                    if (++count < 3)
                        handler.postDelayed(this, 1000)
                }
            })
        } catch (e: Exception) {
        }

        // A missing CREATED_AT yields 0 and a missing MESSAGE an empty string; title may stay
        // null.
        val createdAt = intent.getLongExtra("CREATED_AT", 0)
        val message = intent.getStringExtra("MESSAGE") ?: ""
        val title = intent.getStringExtra("TITLE")

        Log.d(TAG, "onReceive $message $title")
        createNotificationChannel(context)

        val intentPending = Intent(context, MainActivity::class.java)
        // Fixed request code 164, so repeated reminders get the same PendingIntent to
        // MainActivity.
        val pendingIntent = PendingIntent.getActivity(context, 164, intentPending, 0)

        // setVibrate(null) leaves vibration to the handler loop above.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setVibrate(null)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        val notificationManager = NotificationManagerCompat.from(context)

        // Millisecond time truncated to Int, so notifications posted at different moments usually
        // get different IDs and do not replace one another.
        val id = System.currentTimeMillis().toInt()
        notificationManager.notify(id, builder.build())
        // Clears the reminder for this createdAt off the main thread, after the notification is
        // shown; goAsync keeps the broadcast, and so the process, alive until it is done.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                noteDao.resetRemindNote(createdAt)
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * Creating a channel whose ID already exists leaves its importance unchanged, so running this
     * on every broadcast adds no duplicates.
     */
    private fun createNotificationChannel(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            channel.description = CHANNEL_DESC
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
