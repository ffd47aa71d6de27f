package com.talrobex.privacy.ui.widget.mainpopup

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talrobex.privacy.R

/**
 * First-run guide over the main screen: it points at the add button, and a tap on the button hands
 * over to the listener, which opens the add popup. Back is swallowed while the guide shows.
 */
class MainFunctionGuideDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {

    companion object {
        val instance: MainFunctionGuideDialogFragment
            get() = InstanceHolder.fragment
    }

    fun interface OnGuideClickListener {
        fun onGuideClick()
    }

    private var listener: OnGuideClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_main_function_guide, container, false)
        rootView.findViewById<View>(R.id.rl_click).setOnClickListener { listener?.onGuideClick() }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(this)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    fun setOnMainFunPopupClickListener(listener: OnGuideClickListener?) {
        this.listener = listener
    }

    fun showDialog(supportFragmentManager: FragmentManager, tag: String) {
        if (!isAdded) {
            show(supportFragmentManager, tag)
        }
    }

    fun close() {
        if (isAdded && isShowing) {
            dismissAllowingStateLoss()
        }
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    private class InstanceHolder {
        companion object {
            var fragment = MainFunctionGuideDialogFragment()
        }
    }
}
