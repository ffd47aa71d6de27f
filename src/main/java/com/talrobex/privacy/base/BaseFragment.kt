package com.talrobex.privacy.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talrobex.privacy.aop.FragmentCreateAspect
import com.talrobex.privacy.aop.FragmentDestroyAspect

/**
 * Inflates layoutResource unless a subclass set rootView before calling super.onCreateView, then
 * calls initView once the view exists. FragmentLifecycleAspect tracks the fragment from
 * onViewCreated to onDestroy.
 */
abstract class BaseFragment : Fragment() {
    protected var rootView: View? = null
    private var destroyed = false

    protected abstract val layoutResource: Int

    protected abstract fun initView()

    val isDestroy: Boolean
        get() = destroyed || activity == null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(layoutResource, container, false)
        }
        return rootView
    }

    @FragmentCreateAspect
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @FragmentDestroyAspect
    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }
}
