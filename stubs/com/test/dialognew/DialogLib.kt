// Stand-in for the maker's rate and feedback dialogs (com.test.dialognew), which are not served:
// a small working replacement with views built in code. Five stars rate the app in the store;
// fewer stars lead to the feedback dialog, whose text goes to an email app.
package com.test.dialognew

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

interface DialogNewInterface {
    fun onRate()
    fun onFB()
    fun onCancel()
}

interface RateCallback {
    fun onClickStar(count: Int)
    fun onFBShow()
    // pn is the feedback text that was sent.
    fun onFBChoose(pn: String)
}

interface FeedbackCallback {
    fun onFeedback()
}

class DialogLib private constructor() {

    fun showDialogRate(context: Context, dialogNewInterface: DialogNewInterface, rateCallback: RateCallback) {
        val stars = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val dialog = AlertDialog.Builder(context)
            .setTitle("Rate this app")
            .setMessage("How many stars would you give it?")
            .setView(stars)
            .setNegativeButton("Later") { _, _ -> dialogNewInterface.onCancel() }
            .setOnCancelListener { dialogNewInterface.onCancel() }
            .create()
        for (count in 1..5) {
            stars.addView(TextView(context).apply {
                text = "\u2606"
                textSize = 36f
                setPadding(dp(context, 6), 0, dp(context, 6), 0)
                contentDescription = "$count stars"
                setOnClickListener {
                    rateCallback.onClickStar(count)
                    dialog.dismiss()
                    if (count == 5) {
                        dialogNewInterface.onRate()
                        openStore(context)
                    } else {
                        rateCallback.onFBShow()
                        showFeedback(context) { text ->
                            rateCallback.onFBChoose(text)
                            dialogNewInterface.onFB()
                        }
                    }
                }
            })
        }
        dialog.show()
    }

    fun showDialogFeedBack(context: Context, feedbackCallback: FeedbackCallback) {
        showFeedback(context) { feedbackCallback.onFeedback() }
    }

    private fun showFeedback(context: Context, onSent: (String) -> Unit) {
        val input = EditText(context).apply {
            hint = "What should we improve?"
            minLines = 3
            gravity = Gravity.TOP or Gravity.START
        }
        val box = FrameLayout(context).apply {
            setPadding(dp(context, 20), dp(context, 8), dp(context, 20), 0)
            addView(input)
        }
        AlertDialog.Builder(context)
            .setTitle("Feedback")
            .setView(box)
            .setPositiveButton("Send") { _, _ ->
                val text = input.text.toString()
                if (text.isNotBlank()) {
                    sendEmail(context, text)
                    onSent(text)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun sendEmail(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, "Feedback")
            .putExtra(Intent.EXTRA_TEXT, text)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openStore(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
        }
    }

    private fun dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    companion object {
        val instance = DialogLib()
    }
}
