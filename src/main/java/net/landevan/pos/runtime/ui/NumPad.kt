package net.landevan.pos.runtime.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import net.landevan.pos.R

/**
 * The start screen's numeric keypad over layout numpad_layout. A digit is appended, "<" drops the
 * last one and "C" clears them; after each press the listener gets the digits entered so far.
 */
class NumPad @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var listener: NumPadClick? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.numpad_layout, this, true)
        val digits = intArrayOf(
            R.id.btnNumpad0, R.id.btnNumpad1, R.id.btnNumpad2, R.id.btnNumpad3, R.id.btnNumpad4,
            R.id.btnNumpad5, R.id.btnNumpad6, R.id.btnNumpad7, R.id.btnNumpad8, R.id.btnNumpad9
        )
        digits.forEachIndexed { n, id ->
            findViewById<Button>(id)!!.setOnClickListener { listener?.digit(n) }
        }
        findViewById<Button>(R.id.btnNumpadBack)!!.setOnClickListener { listener?.back() }
        findViewById<Button>(R.id.btnNumpadCustom)!!.setOnClickListener { listener?.clear() }
    }

    fun setOnNumPadClickListener(numPadClick: NumPadClick) {
        listener = numPadClick
    }

    class NumPadClick(private val clickListener: NumPadClickListener) {
        val numbers = ArrayList<Int>()

        fun digit(n: Int) {
            numbers.add(n)
            clickListener.onNumpadClicked(numbers)
        }

        fun back() {
            if (numbers.isNotEmpty()) numbers.removeAt(numbers.size - 1)
            clickListener.onNumpadClicked(numbers)
        }

        fun clear() {
            numbers.clear()
            clickListener.onNumpadClicked(numbers)
        }
    }

    interface NumPadClickListener {
        fun onNumpadClicked(nums: ArrayList<Int>)
    }
}
