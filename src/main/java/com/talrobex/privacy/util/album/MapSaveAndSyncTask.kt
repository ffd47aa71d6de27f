/*
 * Saves the old-to-new path backup map to the legacy store, then asks the cloud sync to move each
 * entry from its key to its backed-up path.
 */
package com.talrobex.privacy.util.album

import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.database.ExternalSqlLiteManager
import com.talrobex.privacy.hidefile.FileHideBackup

class MapSaveAndSyncTask(
    private val backupMap: HashMap<String, FileHideBackup>
) : Runnable {
    override fun run() {
        ExternalSqlLiteManager.getInstance().legacyManager.saveMap(backupMap)
        for ((filename, backup) in backupMap) {
            CloudSyncManager.moveFile(filename, backup.currentFilePath)
        }
    }
}
