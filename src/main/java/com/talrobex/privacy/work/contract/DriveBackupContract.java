/*
 * The view half reports whether its activity is alive and shows Drive storage use; the presenter
 * declares no methods.
 */
package com.talrobex.privacy.work.contract;

import androidx.annotation.Nullable;

import com.google.api.services.drive.model.About;
import com.talrobex.privacy.base.BaseView;

public class DriveBackupContract {


    public interface View extends BaseView {
        
        boolean checkActivityAlive();

        /**
         * storageQuota may be null, so the view has to handle a missing quota.
         */
        void updateDriveStorageQuotaUsageState(@Nullable About.StorageQuota storageQuota);
    }

    public interface Presenter{

    }
}
