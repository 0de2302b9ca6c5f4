/*
 * Builds and shows the app's confirmation dialogs as Context extensions, reporting the user's
 * choice through DialogYesNoCallbackInterface or plain lambdas. The custom dialogs inflate a
 * layout, load an image with Glide, wire two buttons, and animate the window in on show and out on
 * close. Their confirm button calls the positive callback before dismissing, so the caller's
 * dismiss callback always follows it, while the other button only dismisses.
 */
package ralretia.tech.pinit.ui.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.firebase.analytics.FirebaseAnalytics
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

/**
 * Only the yes button reaches onPositiveClick, but onDismiss runs on every close, whichever button
 * or cancel caused it.
 */
fun Context.displayYesNoDialog(interaction: DialogYesNoCallbackInterface, body: String) {
    val dialog = MaterialDialog(this).apply {
        cornerRadius(literalDp = 8f)
        message(text = body)
        positiveButton(R.string.yes)
        negativeButton(R.string.cancel)
        // With no label passed here, this call only adds the click callback to the yes button
        // labelled above.
        positiveButton {
            interaction.onPositiveClick()
        }.onDismiss {
            interaction.onDismiss()
        }
    }
    dialog.show()
}

/**
 * Same dialog, but body is a string resource id, not literal text.
 */
fun Context.displayYesNoDialog(interaction: DialogYesNoCallbackInterface, body: Int) {
    val dialog = MaterialDialog(this).apply {
        cornerRadius(literalDp = 8f)
        message(body)
        positiveButton(R.string.yes)
        negativeButton(R.string.cancel)
        positiveButton {
            interaction.onPositiveClick()
        }.onDismiss {
            interaction.onDismiss()
        }
    }
    dialog.show()
}

//region Passcode
fun Context.displayDialogAttention(onPositive: () -> Unit, onDissmis: () -> Unit) {
    // Logged before any layout work, so the screen is recorded even if no button is pressed.
    MainActivity.logEventScreen("CreatePassRequired")
    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.dialog_attention, null)

    val dialog = MaterialDialog(this).customView(view = dialogView)

    Glide.with(this@displayDialogAttention)
        .load(R.drawable.ic_owl)
        .into(dialog.getCustomView().findViewById<ImageView>(R.id.ivIcon))

    val tvRemove = dialog.getCustomView().findViewById<Button>(R.id.tvRemove)
    // Create-now path: it logs the choice, runs onPositive, then dismisses, which fires onDissmis,
    // so the caller sees onPositive first.
    tvRemove.setPreventDoubleClickScaleView(500) {
        val bundle = Bundle().apply {
            putString("CreatePasscodeRequiredParam", "Createnow")
        }
        FirebaseAnalytics.getInstance(this).logEvent("CreatePasscodeRequired", bundle)
        onPositive()
        dialog.dismiss()
    }
    val tvNo = dialog.getCustomView().findViewById<Button>(R.id.tvNo)
    // Later path logs the other parameter value and only dismisses, so the caller gets onDissmis
    // without onPositive.
    tvNo.setPreventDoubleClickScaleView(500) {
        val bundle = Bundle().apply {
            putString("CreatePasscodeRequiredParam", "Later")
        }
        FirebaseAnalytics.getInstance(this).logEvent("CreatePasscodeRequired", bundle)
        dialog.dismiss()
    }

    // A 700 ms landing animation plays on the dialog window's decor view.
    dialog.onShow {
        YoYo.with(Techniques.Landing)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    // The caller's callback runs first, then the 700 ms take-off animation starts on the same
    // decor view.
    dialog.onDismiss {
        onDissmis()
        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.onCancel {
        // Only animates: the dismiss listener above tells the caller, as it does after a cancel.
        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.show()
}
//endregion

//region Delete
fun Context.displayDeleteImageDialog(interaction: DialogYesNoCallbackInterface) {
    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.dialog_delete_image, null)
    val dialog = MaterialDialog(this).customView(view = dialogView)

    Glide.with(this@displayDeleteImageDialog)
        .load(R.drawable.bg_delete)
        .into(dialog.getCustomView().findViewById<ImageView>(R.id.ivDelete))

    val tvRemove = dialog.getCustomView().findViewById<Button>(R.id.tvRemove)
    tvRemove.setPreventDoubleClickScaleView(500) {
        interaction.onPositiveClick()
        dialog.dismiss()
    }
    val tvNo = dialog.getCustomView().findViewById<Button>(R.id.tvNo)
    // The no button only dismisses, so the interaction hears onDismiss alone.
    tvNo.setPreventDoubleClickScaleView(500) {
        dialog.dismiss()
    }

    dialog.onShow {
        YoYo.with(Techniques.Landing)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.onDismiss {
        interaction.onDismiss()

        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.onCancel {

        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }
    dialog.show()
}

/**
 * The flow matches the image dialog; only the layout and the drawable loaded into ivDelete differ.
 */
fun Context.displayDeleteLabelDialog(interaction: DialogYesNoCallbackInterface) {
    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.dialog_delete_label, null)
    val dialog = MaterialDialog(this).customView(view = dialogView)

    Glide.with(this@displayDeleteLabelDialog)
        .load(R.drawable.bg_delete_label)
        .into(dialog.getCustomView().findViewById<ImageView>(R.id.ivDelete))

    val tvRemove = dialog.getCustomView().findViewById<Button>(R.id.tvRemove)
    // onPositiveClick runs before dismiss, so the interaction sees the positive click before
    // onDismiss.
    tvRemove.setPreventDoubleClickScaleView(500) {
        interaction.onPositiveClick()
        dialog.dismiss()
    }
    val tvNo = dialog.getCustomView().findViewById<Button>(R.id.tvNo)
    tvNo.setPreventDoubleClickScaleView(500) {
        dialog.dismiss()
    }

    dialog.onShow {
        YoYo.with(Techniques.Landing)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.onDismiss {
        interaction.onDismiss()

        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    // As in the other dialogs, a cancel only plays the take-off animation; onDismiss still reaches
    // the interaction through the dismiss listener.
    dialog.onCancel {
        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(it.window?.decorView)
    }

    dialog.show()
}
//endregion
