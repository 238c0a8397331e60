/*
 * Dialog fragment that shows itself as a Presentation on a chosen display once one is set, and
 * otherwise falls back to the ordinary dialog.
 */
package net.landevan.pos

import android.app.Dialog
import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import androidx.fragment.app.DialogFragment

abstract class PresentationFragment() : DialogFragment() {
    private var preso: Presentation? = null
    var display: Display? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (preso == null) super.onCreateDialog(savedInstanceState) else preso!!
    }

    fun setDisplay(ctxt: Context, display: Display?) {
        // Must be called before the dialog is created; passing null returns to the ordinary
        // dialog.
        preso = if (display != null) Presentation(ctxt, display, theme) else null
        this.display = display
    }

    override fun getContext(): Context? {
        return if ((preso != null)) preso!!.context else activity
    }
}
