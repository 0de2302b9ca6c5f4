/*
 * A bottom-sheet menu lets the user pick one of three note layouts (list, two-column grid,
 * three-column grid) or open settings, and it reports each choice through MenuNoteCallback.
 * newInstance stores the starting layout code and the callback before the sheet is shown.
 * onViewCreated fills the check icon of the current layout and wires the taps: a layout tap
 * refills the icons so only the tapped one is checked, then calls the callback. While the sheet is
 * resumed, the hosting MainActivity's banner is hidden. On pause the banner comes back and a
 * HideBlur event is posted on the default EventBus.
 */
package ralretia.tech.pinit.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.VIEW_2_GRID
import ralretia.tech.pinit.adapters.VIEW_LIST
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

class MenuNoteFragment : BottomSheetDialogFragment() {
    /**
     * Layout code that picks the icon checked on open: a value equal to neither VIEW_LIST nor
     * VIEW_2_GRID checks the three-column icon.
     */
    var viewAs = 0
    /**
     * Set only through newInstance; a sheet the system recreates without it closes in onCreate.
     */
    lateinit var interaction: MenuNoteCallback

    /**
     * Only newInstance calls this, before the sheet is shown, so both fields hold their values by
     * the time onCreate and onViewCreated run.
     */
    private fun setParam(viewAsParam: Int, interactionParam: MenuNoteCallback){
        viewAs = viewAsParam
        interaction = interactionParam
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, restore) with no callback: close, the menu opens anew
        if (!::interaction.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_settings, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet is dismissed before the callback runs, so the host's navigation to settings
        // starts with the menu already closing.
        requireView().findViewById<LinearLayout>(R.id.settings).setPreventDoubleClick(300) {
            dismiss()
            interaction.onSettingClicked()
        }
        // Layout taps leave the sheet open. All three icons are reset on every tap, so exactly one
        // stays filled however often the user switches.
        requireView().findViewById<ImageView>(R.id.ivList).setPreventDoubleClickScaleView(300) {
            requireView().findViewById<ImageView>(R.id.ivList)
                .setImageResource(R.drawable.ic_check_filled)
            requireView().findViewById<ImageView>(R.id.iv2Grid)
                .setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<ImageView>(R.id.iv3Grid)
                .setImageResource(R.drawable.ic_checked_empty)
            interaction.onViewAsList()
        }

        requireView().findViewById<ImageView>(R.id.iv2Grid).setPreventDoubleClickScaleView(300) {
            requireView().findViewById<ImageView>(R.id.ivList)
                .setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<ImageView>(R.id.iv2Grid)
                .setImageResource(R.drawable.ic_check_filled)
            requireView().findViewById<ImageView>(R.id.iv3Grid)
                .setImageResource(R.drawable.ic_checked_empty)
            interaction.onViewAs2Grid()
        }
        requireView().findViewById<ImageView>(R.id.iv3Grid).setPreventDoubleClickScaleView(300) {
            requireView().findViewById<ImageView>(R.id.ivList)
                .setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<ImageView>(R.id.iv2Grid)
                .setImageResource(R.drawable.ic_checked_empty)
            requireView().findViewById<ImageView>(R.id.iv3Grid)
                .setImageResource(R.drawable.ic_check_filled)
            interaction.onViewAs3Grid()
        }
        // Only the matching icon is set to filled here; the other two keep the drawable from the
        // layout file.
        when (viewAs) {
            VIEW_LIST -> {
                requireView().findViewById<ImageView>(R.id.ivList)
                    .setImageResource(R.drawable.ic_check_filled)
            }
            VIEW_2_GRID -> {
                requireView().findViewById<ImageView>(R.id.iv2Grid)
                    .setImageResource(R.drawable.ic_check_filled)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv3Grid)
                    .setImageResource(R.drawable.ic_check_filled)
            }
        }
    }

    /**
     * The activity is cast to MainActivity, so showing this sheet from any other host throws
     * ClassCastException.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).showBanner(false)
    }

    /**
     * This also runs when the sheet is dismissed, so the banner is restored and HideBlur reaches
     * subscribers of the default bus on every close.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).showBanner(true)
        EventBus.getDefault().post(Events.HideBlur())
    }

    /**
     * The host implements this. Each layout method is called after the icons are updated, and
     * onSettingClicked is called after dismiss.
     */
    interface MenuNoteCallback {
        fun onViewAsList()
        fun onViewAs2Grid()
        fun onViewAs3Grid()
        fun onSettingClicked()
    }

    companion object {
        /**
         * The callback is held only in a field, not in the arguments bundle, so a recreated
         * instance has none and closes itself.
         */
        fun newInstance(viewAsParam: Int, interactionParam: MenuNoteCallback): MenuNoteFragment {
            val fragment = MenuNoteFragment()
            fragment.setParam(viewAsParam, interactionParam)
            return fragment
        }
    }
}
