/*
 * Rebuilds the Motor screen's pana choices on every edit. The typed text becomes a set of
 * characters, and each pana in pannaSet whose characters all belong to that set is kept and shown
 * as a checked chip. generatedPanas, selectedPanas and the chip group are cleared and refilled
 * together, and updateAddButton runs after every change.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.chip.Chip
import com.qualatix.ui.MotorActivity

/**
 * Motor: the panas of the screen's set made only of the typed digits are shown as chips, all
 * selected; unticking a chip leaves its pana out.
 */
class DigitsTextWatcher(private val activity: MotorActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // Order and repeats are dropped: "3211" gives {1,2,3}, so panas 123 and 112 match while
        // 124 does not.
        val digits = s.toString().toSet()
        activity.generatedPanas.clear()
        activity.selectedPanas.clear()
        activity.chipGroupPanas.removeAllViews()
        // Blank input leaves the list empty.
        if (digits.isNotEmpty()) activity.generatedPanas.addAll(activity.pannaSet.filter { pana -> pana.all { it in digits } })
        for (pana in activity.generatedPanas) {
            val chip = Chip(activity)
            chip.text = pana
            chip.isCheckable = true
            // isChecked is set before the listener is attached, so it doesn't fire during setup.
            chip.isChecked = true
            chip.setOnCheckedChangeListener { _, checked ->
                if (checked) activity.selectedPanas.add(pana) else activity.selectedPanas.remove(pana)
                activity.updateAddButton()
            }
            activity.chipGroupPanas.addView(chip)
        }
        // Added after the loop so the selection matches the all-checked chips.
        activity.selectedPanas.addAll(activity.generatedPanas)
        activity.tvGeneratedLabel.visibility = if (activity.generatedPanas.isEmpty()) View.GONE else View.VISIBLE
        // The no-panas hint shows only when digits were typed but nothing matched; blank input
        // hides both labels.
        activity.tvNoPanas.visibility = if (digits.isNotEmpty() && activity.generatedPanas.isEmpty()) View.VISIBLE else View.GONE
        activity.updateAddButton()
    }
}
