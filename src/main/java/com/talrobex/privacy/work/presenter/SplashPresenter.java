/*
 * Checks the storage permissions at startup and reports the outcome to the attached view. The view
 * gets either a grant callback or the list of permissions that are still denied. Runtime checks
 * run only on API 23 and above.
 */
package com.talrobex.privacy.work.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.PermissionContract;

import java.util.ArrayList;
import java.util.List;

public class SplashPresenter extends BasePresenter<PermissionContract.View> implements PermissionContract.Presenter {

    /**
     * getDeniedPermissions reads these by index: 0 is write and 1 is read.
     */
    private final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private Context context;

    public SplashPresenter(Context context) {
        this.context=context;
    }

    @Override
    public void checkPermissions(Context context) {
        // A view must be attached before this is called; otherwise this throws instead of silently
        // doing nothing.
        if (getView() == null) {
            throw new RuntimeException("getView() is null");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // api 23 以下直接返回
            getView().onPermissionGranted();
            return;
        }

        // This uses the context passed in, not the field. An empty result counts as fully granted.
        List<String> deniedPermissions = getDeniedPermissions(context);

        if (deniedPermissions.size() == 0) {
            getView().onPermissionGranted();
        } else {
            getView().onPermissionCheckDenied(deniedPermissions);
        }
    }

    @NonNull
    public List<String> getDeniedPermissions(Context context) {
        List<String> result = new ArrayList<>();
        // 检查是否有存储权限
        if (ContextCompat.checkSelfPermission(context, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            result.add(storagePermissions[0]);
        }
        // READ_EXTERNAL_STORAGE was introduced in API 16, so it is checked only from that level
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(context, storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {
                result.add(storagePermissions[1]);
            }
        }
        return result;
    }
}
