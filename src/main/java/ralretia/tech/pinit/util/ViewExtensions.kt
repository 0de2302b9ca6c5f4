package ralretia.tech.pinit.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/**
 * Clicks within timeMillis of the last accepted click on this view are ignored.
 */
fun View.setPreventDoubleClick(timeMillis: Long, action: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        if (SystemClock.elapsedRealtime() - lastClickTime < timeMillis) return@setOnClickListener
        lastClickTime = SystemClock.elapsedRealtime()
        action()
    }
}

/**
 * Same as setPreventDoubleClick, and the view shrinks a little and springs back on each accepted
 * click.
 */
fun View.setPreventDoubleClickScaleView(timeMillis: Long, action: () -> Unit) {
    setPreventDoubleClick(timeMillis) {
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(100)
        }
        action()
    }
}

fun View?.show(isShow: Boolean) {
    this?.visibility = if (isShow) View.VISIBLE else View.GONE
}

/**
 * Nothing happens when the view already is in the wanted state. A hidden view becomes GONE only
 * when the hide animation ends.
 */
fun View.show(isShow: Boolean, showAnim: Techniques, hideAnim: Techniques) {
    if (isShow == this.isShow()) return
    if (isShow) {
        visibility = View.VISIBLE
        YoYo.with(showAnim)
            .duration(300)
            .playOn(this)
    } else {
        YoYo.with(hideAnim)
            .duration(300)
            .onEnd {
                visibility = View.GONE
            }
            .playOn(this)
    }
}

fun View.isShow(): Boolean {
    return visibility == View.VISIBLE
}

fun View.inv() {
    visibility = View.INVISIBLE
}

fun View.setCompatColor(@ColorRes color: Int) {
    setBackgroundColor(ContextCompat.getColor(context, color))
}

/**
 * down runs when the view is pressed, up when it is released or the touch is cancelled.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setHoverListener(down: () -> Unit, up: () -> Unit) {
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> down()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> up()
        }
        true
    }
}

fun Context.displayToast(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.displayToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun convertDpToPx(resources: Resources, dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

fun shake(view: View) {
    YoYo.with(Techniques.Shake)
        .duration(500)
        .playOn(view)
}
