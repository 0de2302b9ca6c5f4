/*
 * Extension functions that give RecordFragment its dialogs and its recording clock. The loading
 * dialog is kept in the fragment's loadingDialog field, so hideLoadingDialog can dismiss that same
 * instance later. startTimer replaces the fragment's job and ticks recordingSec once a second
 * until the job is cancelled.
 */
package ralretia.tech.pinit.ui.note.record

import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import ralretia.tech.pinit.R

fun RecordFragment.showErrorDialogPopBackStack() {
    // With no context, no dialog is shown.
    context?.let {
        MaterialDialog(it).show {
            cornerRadius(8f)
            message(R.string.sth_went_wrong)
            positiveButton(R.string.yes)
            cancelable(false)
            // This second positiveButton call adds the click action that leaves the screen; the
            // earlier call only sets the button text.
            positiveButton {
                onFragmentBackPressed(true)
            }
        }
    }
}

fun RecordFragment.showLoadingDialog() {
    context?.let { context ->
        loadingDialog = MaterialDialog(context).apply {
            cancelable(false)
            customView(R.layout.dialog_loading,
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null),
                noVerticalPadding = true,
                dialogWrapContent = false,
                scrollable = false)
        }
        loadingDialog!!.apply {
            cornerRadius(12f)
            show()
        }
    }
}

fun RecordFragment.hideLoadingDialog() {
    loadingDialog?.dismiss()
}

fun RecordFragment.startTimer() {
    // Below API N the count restarts from zero; on newer versions it continues from the stored
    // value.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        recordingSec = 0L
    }
    job = Job()

    // Counts elapsed seconds on IO and refreshes the mm:ss label on the main thread
    CoroutineScope(Dispatchers.IO + job).launch {
        while (job.isActive) {
            yield()
            delay(1000)
            recordingSec++
            withContext(Dispatchers.Main) {
                // For example, 75 seconds shows as 01:15.
                view!!.findViewById<TextView>(R.id.tvTime)?.text = String.format("%02d:%02d",
                        (recordingSec / 60).toInt(),
                        recordingSec % 60)
            }
        }
    }
}
