/*
 * Base activity that swaps framework android.app fragments inside the container returned by
 * getContentId. replaceFragment sets the first fragment, and switchFragment then hides the current
 * one and shows or adds the target, assuming mCurrentFragment is already set.
 */
package com.talrobex.privacy.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public abstract class BaseFragmentActivity extends BaseActivity {
    protected Fragment mCurrentFragment;
    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getFragmentManager();
    }

    public abstract int getContentId();

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(getContentId(), fragment).commit();
        this.mCurrentFragment = fragment;
    }

    public void switchFragment(Fragment fragment){
        // Switching to the fragment already current does nothing. An added fragment is shown again
        // rather than added twice.
        if (mCurrentFragment != fragment) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (fragment.isAdded()) {
                transaction.hide(mCurrentFragment).show(fragment).commit();
            } else {
                transaction.hide(mCurrentFragment).add(getContentId(), fragment).commit();
            }
            mCurrentFragment = fragment;
        }
    }

}
