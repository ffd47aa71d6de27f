/*
 * Static helpers that wrap FragmentManager transactions for BaseFragment screens keyed by tag.
 * Adding looks the tag up first. A new fragment is committed with slide animations and can be
 * pushed on the back stack with its tag as the entry name. An existing one has the stack popped
 * back to it, takes the new arguments and is notified through BringToFrontListener. getTopFragment
 * relies on entry names equal to fragment tags. Most methods return quietly on a null manager or
 * fragment.
 */
package com.talrobex.privacy.work.browser;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseFragment;

import java.util.List;

public class FragmentNavigator {

    public static void addFragment(FragmentManager fm, int containerId,
                                   String tag, BaseFragment fragment, boolean addToBackStack) {
        addFragmentWithAnim(fm, containerId, tag, fragment, addToBackStack, R.anim.anim_right_in, R.anim.anim_left_out);
    }

    public static void replaceFragment(FragmentManager fm, int containerId, String tag,
                                       BaseFragment fragment, boolean addToBackStack) {
        if (fm == null || fragment == null || containerId <= 0) {
            return;
        }
        // A fragment already registered under the tag makes this a no-op: nothing is replaced and
        // the existing one is not brought forward.
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) {
            return;
        }

        // The top back-stack entry is popped synchronously before the replace, so with
        // addToBackStack the stack depth stays the same, with one entry out and one in.
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();

    }

    public static boolean hasBackStack(FragmentManager fm) {
        return fm.getBackStackEntryCount() > 0;
    }

    public static void popBackStack(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        fm.popBackStackImmediate();
    }

    public static void addFragmentWithAnim(FragmentManager fm, int containerId, String tag, BaseFragment fragment,
                                           boolean addToBackStack, int enterAnim, int exitAnim) {
        if (fm == null || fragment == null || containerId <= 0) {
            return;
        }
        BaseFragment fragmentExist = (BaseFragment) fm.findFragmentByTag(tag);
        // Only an unknown tag leads to a new transaction, and an instance that is already added is
        // skipped even then.
        if (fragmentExist == null) {
            if (!fragment.isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(enterAnim, exitAnim);
                ft.add(containerId, fragment, tag);
                if (addToBackStack) {
                    ft.addToBackStack(tag);
                }
                ft.commit();
            }
        } else {
            // Flag 0 pops the entries above the one named by the tag but keeps that entry, so the
            // existing fragment becomes the top again.
            fm.popBackStackImmediate(tag, 0);
            // The existing fragment takes the arguments of the passed instance, which itself is
            // never added.
            fragmentExist.setArguments(fragment.getArguments());
            if (fragmentExist instanceof BringToFrontListener) {
                ((BringToFrontListener) fragmentExist).onBringToFront();
            }
        }
    }

    public static void showFragment(FragmentManager fm, BaseFragment fragment) {
        if (fm == null || fragment == null) {
            return;
        }
        if (!fragment.isHidden()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(fragment);
        ft.commit();
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        if (fm == null || TextUtils.isEmpty(tag)) {
            return;
        }

        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    public static BaseFragment getTopFragment(FragmentManager fm) {
        if (fm == null) {
            return null;
        }
        int count = fm.getBackStackEntryCount();
        if (count <= 0) {
            return null;
        }
        // Only the newest entry is read. If its name matches no fragment tag, the result is null.
        FragmentManager.BackStackEntry back = fm.getBackStackEntryAt(count - 1);
        if (back != null) {
            return (BaseFragment) fm.findFragmentByTag(back.getName());
        }
        return null;
    }

    public static void hideFragment(FragmentManager fm, BaseFragment fragment) {
        if (fm == null || fragment == null) {
            return;
        }

        if (!fragment.isAdded() || fragment.isHidden()) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    public static void popBackStackTo(FragmentManager fm, String tag) {
        if (fm == null) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            popBackStack(fm);
        } else {
            // POP_BACK_STACK_INCLUSIVE removes the named entry as well as everything above it,
            // while an empty tag pops just the top entry.
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    public static Fragment getTopBaseFragment(FragmentManager fm){
        if (fm == null) {
            return null;
        }
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            // The list is scanned from the end and returns the last visible BaseFragment, skipping
            // hidden fragments and fragments of other types.
            for (int i = fragmentList.size() - 1; i >= 0; i--) {
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof BaseFragment && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * fragment可以通过此接口获知被回到前台
     */
    public interface BringToFrontListener {
        void onBringToFront();
    }
}
