/*
 * The presenter checks permissions with a Context. The view then gets either
 * onPermissionCheckDenied with the denied permission strings, as a non-null list, or
 * onPermissionGranted.
 */
package com.talrobex.privacy.work.contract;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.privacy.base.BaseView;

import java.util.List;

public class PermissionContract {


    public interface View extends BaseView {
        void onPermissionCheckDenied(@NonNull List<String> permissions);

        void onPermissionGranted();

    }

    public interface Presenter{
        void checkPermissions(Context context);

    }
}
