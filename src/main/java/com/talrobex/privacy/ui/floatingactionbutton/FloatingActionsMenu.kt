package com.talrobex.privacy.ui.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A column of floating actions under an add button: the button toggles the menu, collapsed
 * actions are invisible, and the listener hears each change.
 */
class FloatingActionsMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnFloatingActionsMenuUpdateListener {
        fun onMenuExpanded()
        fun onMenuCollapsed()
    }

    private val addButton = AddFloatingActionButton(context)
    private var listener: OnFloatingActionsMenuUpdateListener? = null
    var isExpanded = false
        private set

    init {
        orientation = VERTICAL
        addButton.setOnClickListener { toggle() }
        addView(addButton)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        removeView(addButton)
        addView(addButton)
        setActionsVisible(false)
    }

    fun setOnFloatingActionsMenuUpdateListener(listener: OnFloatingActionsMenuUpdateListener?) {
        this.listener = listener
    }

    fun toggle() {
        if (isExpanded) collapse() else expand()
    }

    fun expand() {
        if (isExpanded) return
        isExpanded = true
        setActionsVisible(true)
        addButton.rotation = 45f
        listener?.onMenuExpanded()
    }

    fun collapse() {
        if (!isExpanded) return
        isExpanded = false
        setActionsVisible(false)
        addButton.rotation = 0f
        listener?.onMenuCollapsed()
    }

    // Gone actions stay gone; the others switch between visible and invisible.
    private fun setActionsVisible(visible: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === addButton || child.visibility == View.GONE) continue
            child.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
