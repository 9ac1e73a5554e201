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
        val a = activity
        val digits = s.toString().toSet()
        a.generatedPanas.clear()
        a.selectedPanas.clear()
        a.chipGroupPanas.removeAllViews()
        if (digits.isNotEmpty()) a.generatedPanas.addAll(a.pannaSet.filter { pana -> pana.all { it in digits } })
        for (pana in a.generatedPanas) {
            val chip = Chip(a)
            chip.text = pana
            chip.isCheckable = true
            chip.isChecked = true
            chip.setOnCheckedChangeListener { _, checked ->
                if (checked) a.selectedPanas.add(pana) else a.selectedPanas.remove(pana)
                a.updateAddButton()
            }
            a.chipGroupPanas.addView(chip)
        }
        a.selectedPanas.addAll(a.generatedPanas)
        a.tvGeneratedLabel.visibility = if (a.generatedPanas.isEmpty()) View.GONE else View.VISIBLE
        a.tvNoPanas.visibility = if (digits.isNotEmpty() && a.generatedPanas.isEmpty()) View.VISIBLE else View.GONE
        a.updateAddButton()
    }
}
