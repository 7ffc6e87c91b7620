package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

/**
 * A checkable button that a click does not toggle: its checked state only shows what the code
 * sets.
 */
class UntoggableCompoundButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CompoundButton(context, attrs) {

    /**
     * Empty, so a click leaves isChecked as it is; only setChecked changes it.
     */
    override fun toggle() {}
}
