/*
 * Wires the passcode keypad for PassCodeFragment. Each digit button appends its digit to the
 * PassCodeView. Cancel logs an event with Param "Cancel" and pops back. Forgot logs Param "Forgot"
 * and moves to the forgot-passcode screen. Call it only after the fragment view exists and
 * navController has been assigned, as onViewCreated does.
 */
package ralretia.tech.pinit.ui.main

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.PassCodeView
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

fun PassCodeFragment.click() {
    // Each listener looks up the PassCodeView again at click time through requireView instead of
    // capturing a reference, so a click after the view is destroyed would throw.
    requireView().findViewById<Button>(R.id.btn1).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(1)
    }
    requireView().findViewById<Button>(R.id.btn2).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(2)
    }
    requireView().findViewById<Button>(R.id.btn3).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(3)
    }
    requireView().findViewById<Button>(R.id.btn4).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(4)
    }
    requireView().findViewById<Button>(R.id.btn5).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(5)
    }
    requireView().findViewById<Button>(R.id.btn6).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(6)
    }
    requireView().findViewById<Button>(R.id.btn7).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(7)
    }
    requireView().findViewById<Button>(R.id.btn8).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(8)
    }
    requireView().findViewById<Button>(R.id.btn9).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(9)
    }
    // Zero is handled the same way as the other digits, so the view receives the digit values 0–9.
    requireView().findViewById<Button>(R.id.btn0).setOnClickListener {
        requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(0)
    }
    // Cancel logs under the same event name as Forgot, and only the "Param" value tells them
    // apart. The pop also triggers onPause, which logs the wrong-count event separately.
    requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
        val bundle = Bundle()
        bundle.putString("Param", "Cancel")
        MainActivity.logEvent("Privatefolder_Enterpass", bundle)
        findNavController().popBackStack()
    }

    // The tap is routed through setPreventDoubleClickScaleView with 400L rather than a plain click
    // listener, unlike the digit buttons and Cancel.
    requireView().findViewById<TextView>(R.id.tvForgot).setPreventDoubleClickScaleView(400L) {
        val bundle = Bundle()
        bundle.putString("Param", "Forgot")
        MainActivity.logEvent("Privatefolder_Enterpass", bundle)
        // Only navigate while still on this screen, to avoid a double navigation
        if (navController.currentDestination?.id == R.id.passCodeFragment) {
            // Navigation uses the navController field set in onViewCreated, not
            // findNavController().
            navController.navigate(R.id.action_passCodeFragment_to_forgotPassCodeFragment)
        }
    }
}
