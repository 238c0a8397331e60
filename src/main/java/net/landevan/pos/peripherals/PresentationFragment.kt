/*
 * DialogFragment base that can show its dialog on another display. setDisplay builds a
 * Presentation for the given display, or clears it when given null. onCreateDialog then returns
 * that Presentation instead of a normal dialog, and getContext follows the same choice. setDisplay
 * must run before the dialog is created for the Presentation to be used.
 */
package net.landevan.pos.peripherals

import android.app.Dialog
import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display

import androidx.fragment.app.DialogFragment

abstract class PresentationFragment : DialogFragment() {
    private var preso: Presentation? = null
    var display: Display? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (preso == null) {
            return super.onCreateDialog(savedInstanceState)
        } else {
            return preso!!
        }
    }

    fun setDisplay(ctxt: Context, display: Display?) {
        if (display == null) {
            preso = null
        } else {
            // Uses the fragment's current theme, so the theme must be set before this call.
            preso = Presentation(ctxt, display, this.getTheme())
        }

        this.display = display
    }

    /**
     * Returns the Presentation's context when one exists, so views are inflated for the target
     * display; otherwise returns the activity.
     */
    override fun getContext(): Context? {
        if (preso != null) {
            return preso!!.context
        }

        return super.getActivity()
    }
}
